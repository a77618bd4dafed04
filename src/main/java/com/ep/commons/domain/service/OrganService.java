/*
 * Manages organs with one Spring transaction per public method. Saving checks name uniqueness,
 * derives the spell field and resolves the parent. Deleting refuses organs with live children or
 * no parent. Listing builds Hibernate criteria that each list method shares with its count. The
 * save and delete methods carry SaveLog, so LogAspect records them from their return values: the
 * Organ for save, and for delete an id resolved through clazz=Organ.class. Rows with status -1 are
 * excluded from the child check and from both list criteria.
 */
package com.ep.commons.domain.service;

import com.ep.commons.domain.dao.OrganDao;
import com.ep.commons.domain.dao.UserDao;
import com.ep.commons.domain.dao.UserOrganDao;
import com.ep.commons.domain.model.Organ;
import com.ep.commons.domain.model.User;
import com.ep.commons.domain.model.UserOrgan;
import com.ep.commons.tool.annotation.SaveLog;
import com.ep.commons.tool.util.PinYinUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OrganService implements IOrganService {
	
	@Autowired
	private OrganDao organDao;
	@Autowired
	private UserOrganDao userOrganDao;
	@Autowired
	private UserDao userDao;
	
	@Override
	@SaveLog(message="机构保存")
	public Organ saveOrUpdate(Organ organ) {
		
		/* 机构是否已经存在 */
		if (organDao.exist(organ)){
			throw new RuntimeException("机构名已经存在");
		}
		/* 机构名称拼音转换 */
		organ.setSpell(PinYinUtil.getFirstSpell(organ.getName()));
		// A null parentId leaves the organ top-level; a non-null one must name an existing organ,
		// or the save fails.
		if (organ.getParentId()!=null){
			Organ parent = organDao.get(organ.getParentId());
			if (parent==null){
				throw new RuntimeException("上层机构不存在");
			}
			organ.setParent(parent);
		}
		// The instance returned by merge, not the argument, carries the persisted state and is
		// what LogAspect records.
		return organDao.merge(organ);
	}

	@Override
	@SaveLog(message="机构删除",clazz=Organ.class)
	public String delete(String id) {
		/* 如果下层机构下有组织,则无法删除机构 */
		String sql = "SELECT co.id FROM commons_organs co WHERE co.parent_id = ? AND co.status <> -1\n";
		// Any child row whose status is not -1 blocks deletion, so a subtree must be removed
		// bottom-up.
		List<Map<String, Object>> bySQL = organDao.findBySQL(sql, id);
		if (bySQL!=null && bySQL.size()>0){
			throw new RuntimeException("该机构下存在子机构");
		}
		/* 顶层机构不允许删除 */
		Organ organ = organDao.get(id);
		// An organ without a parent is a root, and roots cannot be deleted.
		if (organ.getParent()==null){
			throw new RuntimeException("顶级机构不允许删除");
		}
		/* 更新当前要删除的机构信息的状态 */
		sql = "UPDATE commons_organs SET status = -1 WHERE id = ?";
		// Status is set to -1 before the row is deleted; both steps run as native SQL on the DAO's
		// session within the same transaction.
		Session session = organDao.getSession();
		Query query = session.createSQLQuery(sql);
		query.setString(0, id);
		query.executeUpdate();
		/* 删除机构记录 */
		sql = "DELETE FROM commons_organs WHERE id = ?";
		query = session.createSQLQuery(sql);
		query.setString(0, id);
		query.executeUpdate();
		
		// Returning the id lets LogAspect load the Organ through clazz=Organ.class.
		return id;
	}

	
	@Override
	public Organ get(String id) {
		return organDao.get(id);
	}

	@Override
	public List<Organ> list(String parentId, String param,
			Integer startIdx, Integer rows) {
		// startIdx and rows page the results; listSize builds the same criteria but ignores them,
		// so it returns the total match count.
		return organDao.findByCriteria(organCriteria(parentId, param), startIdx, rows);
	}

	@Override
	public int listSize(String parentId, String param, Integer startIdx,
			Integer rows) {
		return organDao.count(organCriteria(parentId, param));
	}

	private DetachedCriteria organCriteria(String parentId, String param) {
		DetachedCriteria criteria = DetachedCriteria.forClass(Organ.class);
		// An empty or null parentId selects top-level organs (parentId is null) rather than all
		// organs.
		criteria.add(StringUtils.isEmpty(parentId) ? Restrictions.isNull("parentId") : Restrictions.eq("parentId", parentId));
		criteria.add(Restrictions.ne("status", -1));
		if (StringUtils.isNotEmpty(param)) {
			// param matches name or spell as a substring, e.g. "ab" matches any value containing
			// ab.
			criteria.add(Restrictions.or(Restrictions.like("name", param, MatchMode.ANYWHERE),
					Restrictions.like("spell", param, MatchMode.ANYWHERE)));
		}
		return criteria;
	}

	@Override
	public List<User> getUserlist(String id, String param, Integer startIdx,
			Integer rows) {
		return userDao.findByCriteria(userCriteria(id, param), startIdx, rows);
	}

	@Override
	public int getUserlistSize(String id, String param, Integer startIdx,
			Integer rows) {
		return userDao.count(userCriteria(id, param));
	}

	private DetachedCriteria userCriteria(String id, String param) {
		// The subquery selects the ids of users linked to the organ through UserOrgan rows,
		// whether primary or not.
		DetachedCriteria userIds = DetachedCriteria.forClass(UserOrgan.class);
		userIds.add(Restrictions.eq("organ.id", id));
		userIds.setProjection(Projections.property("user.id"));
		DetachedCriteria criteria = DetachedCriteria.forClass(User.class);
		criteria.add(Subqueries.propertyIn("id", userIds));
		// Deleted users (status -1) are left out even if their link rows remain.
		criteria.add(Restrictions.ne("status", -1));
		if (StringUtils.isNotEmpty(param)) {
			// param matches account, name or spell as a substring.
			criteria.add(Restrictions.or(Restrictions.like("account", param, MatchMode.ANYWHERE),
					Restrictions.like("name", param, MatchMode.ANYWHERE), Restrictions.like("spell", param, MatchMode.ANYWHERE)));
		}
		return criteria;
	}

	
}
