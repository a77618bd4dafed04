/*
 * Declares user operations: save, delete, lookup, login by account and password, password change,
 * account-uniqueness check and self-registration.
 */
package com.ep.commons.domain.service;

import com.ep.commons.domain.model.User;

public interface IUserService {
	public User saveOrUpdate(User user);
	public String delete(String id);
	
	public User get(String uid);
	
	public User getByAccountPswd(User user);
	public String updatePswd(String id,String newpswd);
	public boolean exist(String account, String id);
	
	public User register(User user);
}
