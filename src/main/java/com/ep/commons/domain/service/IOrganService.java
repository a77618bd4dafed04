/*
 * Declares organ operations: saving, deleting, lookup by id, paged listing of organs under a
 * parent, and paged listing of users linked to an organ, each list paired with a count method.
 */
package com.ep.commons.domain.service;

import com.ep.commons.domain.model.Organ;
import com.ep.commons.domain.model.User;

import java.util.List;

public interface IOrganService {
	public Organ saveOrUpdate(Organ organ);
	public String delete(String id);
	
	public Organ get(String id);
	
	public List<Organ> list(String parentId, String param, Integer startIdx, Integer rows);
	public int listSize(String parentId, String param, Integer startIdx, Integer rows);
	
	public List<User> getUserlist(String id,String param, Integer startIdx, Integer rows);
	public int getUserlistSize(String id, String param, Integer startIdx, Integer rows);
}
