/*
 * Generic Hibernate data access for one entity type T, which is resolved from the subclass's type
 * argument. All work runs on the transaction-bound current session. Lookup by id, save and merge
 * wrap session calls. Criteria queries support optional paging and row counts, and native SQL
 * returns each row as a map keyed by column alias.
 */
package com.ep.commons.domain.dao;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.GenericTypeResolver;

@SuppressWarnings("unchecked")
public abstract class BaseDao<T> {

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * Resolved from the concrete subclass, e.g. OrganDao gives Organ.class; a subclass that leaves
	 * T open gets null here.
	 */
	private final Class<T> entityClass = (Class<T>) GenericTypeResolver.resolveTypeArgument(getClass(), BaseDao.class);

	public Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	public T get(String id) {
		return getSession().get(entityClass, id);
	}

	public void save(T t) {
		getSession().save(t);
	}

	public T merge(T t) {
		return (T) getSession().merge(t);
	}

	public List<T> findByCriteria(DetachedCriteria criteria) {
		return findByCriteria(criteria, null, null);
	}

	/**
	 * A null startIdx or rows leaves that bound off; e.g. startIdx 1 and rows 1 return only the
	 * second match.
	 */
	public List<T> findByCriteria(DetachedCriteria criteria, Integer startIdx, Integer rows) {
		Criteria executable = criteria.getExecutableCriteria(getSession());
		if (startIdx != null) executable.setFirstResult(startIdx);
		if (rows != null) executable.setMaxResults(rows);
		return executable.list();
	}

	public int count(DetachedCriteria criteria) {
		// The projection stays on the caller's criteria, so reusing that object with
		// findByCriteria afterwards yields counts instead of entities.
		criteria.setProjection(Projections.rowCount());
		return ((Number) criteria.getExecutableCriteria(getSession()).uniqueResult()).intValue();
	}

	public List<Map<String, Object>> findBySQL(String sql, Object... values) {
		Query query = getSession().createSQLQuery(sql);
		for (int i = 0; i < values.length; i++) {
			// Parameters bind by position from index 0, matching the jdbc_style_params_base
			// setting; e.g. values ("a", 2) fill the first and second ?.
			query.setParameter(i, values[i]);
		}
		// Each row becomes a map from column alias to value, not an entity.
		return query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
	}
}
