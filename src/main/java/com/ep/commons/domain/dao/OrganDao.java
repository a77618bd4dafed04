/*
 * Data access for Organ entities, adding a name-uniqueness check among organs that are not
 * deleted.
 */
package com.ep.commons.domain.dao;

import com.ep.commons.domain.model.Organ;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class OrganDao extends BaseDao<Organ> {

	/** 是否有其他未删除的机构使用了该机构名 */
	public boolean exist(Organ organ) {
		DetachedCriteria criteria = DetachedCriteria.forClass(Organ.class);
		criteria.add(Restrictions.eq("name", organ.getName()));
		// Status -1 marks a deleted organ, so deleted organs free their name.
		criteria.add(Restrictions.ne("status", -1));
		// A new organ without an id matches every same-named row; an existing one excludes itself,
		// so re-saving it is no conflict.
		if (organ.getId() != null) {
			criteria.add(Restrictions.ne("id", organ.getId()));
		}
		return count(criteria) > 0;
	}
}
