/*
 * Data access for UserOrgan links using only the inherited BaseDao operations.
 */
package com.ep.commons.domain.dao;

import com.ep.commons.domain.model.UserOrgan;

import org.springframework.stereotype.Repository;

@Repository
public class UserOrganDao extends BaseDao<UserOrgan> {
}
