/*
 * Writes one row into commons_logs per call through native SQL. The insert runs in its own
 * transaction, so it commits even when the caller's transaction rolls back.
 */
package com.ep.commons.domain.service;

import com.ep.commons.domain.model.Organ;
import com.ep.commons.domain.model.User;

import org.hibernate.Query;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LogService {

	@Autowired
	private SessionFactory sessionFactory;

	/** 独立事务保存, 操作回滚时日志仍保留 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void save(String message, User user, Organ organ, String remoteAddr, Class<?> entityClass, String entityId, String entityString) {
		Query query = sessionFactory.getCurrentSession().createSQLQuery("INSERT INTO commons_logs (message, user_id, organ_id,"
				+ " remote_addr, entity_class, entity_id, entity_string) VALUES (?, ?, ?, ?, ?, ?, ?)");
		// user, organ and entityClass must be non-null because their members are read here; the
		// other values may be null.
		String[] values = {message, user.getId(), organ.getId(), remoteAddr, entityClass.getName(), entityId, entityString};
		for (int i = 0; i < values.length; i++) {
			// Indexes start at 0, as configured for native queries; every value is bound as a
			// string.
			query.setString(i, values[i]);
		}
		query.executeUpdate();
	}
}
