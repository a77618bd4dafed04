/*
 * Data access for User entities using only the inherited BaseDao operations.
 */
package com.ep.commons.domain.dao;

import com.ep.commons.domain.model.User;

import org.springframework.stereotype.Repository;

@Repository
public class UserDao extends BaseDao<User> {
}
