/*
 * Manages users with one Spring transaction per public method: creating and updating accounts,
 * soft deletion, login by account and password, password changes and self-registration. Passwords
 * pass through secure() on create, login, change and register, and the resulting hash is what the
 * login query compares. Creating or registering a user links it to an organ through a primary
 * UserOrgan row; registration also creates that organ. SaveLog methods are logged by LogAspect,
 * and login and register return the User that the aspect records as the acting user.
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
import com.ep.commons.tool.util.SecureCoderUtil;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UserService implements IUserService {
	
	@Autowired
	private UserDao userDao;
	@Autowired
	private OrganDao organDao;
	@Autowired
	private UserOrganDao userOrganDao;

	@SaveLog(message="保存或者修改人员")
	public User saveOrUpdate(User user) {
		
		/* 账号是否已经存在 */
		User stored = user.getId()==null ? null : userDao.get(user.getId());
		// exist excludes the user's own id, so an update that keeps its account passes, while a
		// new user clashes with any other active account of that name.
		if (exist(user.getAccount(), user.getId())){
			throw new RuntimeException("账号已经存在");
		}
		/* 姓名拼音转换 */
		user.setSpell(PinYinUtil.getFirstSpell(user.getName()));
		// An id that matches no stored user falls through to the create path.
		if (stored!=null){
			user.setPassword(stored.getPassword()); /* 密码只通过updatePswd修改 */
			return userDao.merge(user);
		}
		// A new user needs an existing primary organ, which it is linked to after saving.
		Organ organ = organDao.get(user.getPrimaryOrganId());
		if (organ==null){
			throw new RuntimeException("主机构不存在");
		}
		// Only the create path hashes the incoming password; updates keep the stored hash.
		user.setPassword(secure(user.getPassword()));
		userDao.save(user);
		link(user, organ);
		return user;
	}

	@SaveLog(clazz=User.class,message="删除人员")
	public String delete(String id) {
		User user = userDao.get(id);
		// The row stays with status -1; an unknown id is ignored but still returned, and LogAspect
		// then looks it up as a User.
		if (user!=null) user.setStatus(-1); /* 标记删除 */
		return id;
	}

	public User get(String uid) {
		return userDao.get(uid);
	}

	@Override
	@SaveLog(message="用户登录",isLogin=true)
	public User getByAccountPswd(User user) {
		
		// Account and password are trimmed before the password is hashed and both are compared.
		String account = StringUtils.trimToNull(user.getAccount());
		String password = StringUtils.trimToNull(user.getPassword());
		String securePwd = secure(password);
		DetachedCriteria criteria = DetachedCriteria.forClass(User.class);
		criteria.add(Restrictions.eq("account", account));
		criteria.add(Restrictions.eq("password", securePwd));
		// Status >= 0 excludes deleted accounts but keeps frozen ones (0), so a frozen account is
		// reported as frozen rather than as a wrong password.
		criteria.add(Restrictions.ge("status", 0));
		List<User> list = userDao.findByCriteria(criteria);
		if (list==null || list.size()<1){
			// No match returns null, which LogAspect turns into a login failure because this
			// method is marked isLogin.
			return null;
		}else if (list.size()==1){
			if (list.get(0).getStatus()==0){
				throw new RuntimeException("账户被冻结");
			}
			User u = list.get(0);
			if (u.getKindCode().equals("20")){ /** 会员账号不允许登录 */
				throw new RuntimeException("会员账号不能登陆");
			}
			return u;
		}else{
			// When several rows match, only active ones (status > 0) count: statuses 0 and 1 give
			// i=1 and return the active user, two active rows are ambiguous, and frozen rows alone
			// mean the account is frozen.
			User u = null;
			int i = 0;
			for (User _user : list) {
				if (_user.getStatus()>0){
					u = _user;
					i++;
				}
			}
			if (i>1) throw new RuntimeException("系统异常, 无法判定用户身份");
			if (i==1){
				if (u.getKindCode().equals("20")){ /** 会员账号不允许登录 */
					throw new RuntimeException("会员账号不能登陆");
				}
				return u;
			}else{
				throw new RuntimeException("账户被冻结");
			}
		}
	}

	@Override
	@SaveLog(message="修改密码",clazz=User.class)
	public String updatePswd(String id, String newpswd) {
		// No save call follows; the new hash is written only through the session's tracking of the
		// loaded User.
		userDao.get(id).setPassword(secure(newpswd));
		return id;
	}
	
	public boolean exist(String account,String id){
		// Only active accounts (status > 0) count as taken, so frozen or deleted accounts do not
		// block reuse of an account name; id <> ? excludes the caller's own row.
		String sql = "SELECT id FROM commons_users" + " WHERE account = ? AND status > 0 AND id <> ?";
		// defaultString keeps a null id from being bound as SQL NULL, where id <> NULL would match
		// no row.
		List<Map<String, Object>> bySQL = userDao.findBySQL(sql, account, StringUtils.defaultString(id));
		if (bySQL!=null && bySQL.size()>0){
			return true;
		}
		return false;
	}

	@SaveLog(message="用户注册",isRegister=true)
	@Transactional(propagation=Propagation.REQUIRED)
	public User register(User u) {
		
		if (exist(u.getAccount(), null)){
			throw new RuntimeException("账号已经存在");
		}
		u.setPassword(secure(u.getPassword()));
		u.setName(u.getAccount());/* 默认初始姓名与账号名称一致 */
		u.setSpell(PinYinUtil.getFirstSpell(u.getName()));
		u.setKindCode("10"); /* 用户类型默认值 */
		u.setGender(User.Gender.secrecy); /* 性别，默认保密 */
		// Status 1 makes the account active for exist() and for login.
		u.setStatus(1);
		userDao.save(u);
		
		// Each registration creates its own organ, named after the account in brackets, e.g.
		// account bob gets organ "[bob]".
		Organ organ = new Organ();
		organ.setName("["+u.getName()+"]"); /** 默认创建一个以用户姓名命名的组织 */
		organ.setSpell(PinYinUtil.getFirstSpell(organ.getName()));
		organ.setStatus(1);
		organDao.save(organ);
		// primaryOrganId is set only after organDao.save, which is relied on to give the organ its
		// id.
		u.setPrimaryOrganId(organ.getId());
		
		link(u, organ);
		// The returned User is what LogAspect stores as the acting user for the register log.
		return u;
	}

	private void link(User u, Organ organ) {
		// Creates the link row marking the organ as the user's primary organ, stamped with the
		// current time.
		UserOrgan userOrgan = new UserOrgan();
		userOrgan.setOrgan(organ);
		userOrgan.setPrimary(true); /** 设为主组织 */
		userOrgan.setUser(u);
		userOrgan.setCreateTime(new Date());
		userOrganDao.save(userOrgan);
	}

	private String secure(String password) {
		try {
			// NoSuchAlgorithmException is turned into a RuntimeException, which makes the
			// surrounding transaction roll back.
			return SecureCoderUtil.sha1(password);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("密码无法解析");
		}
	}
	
}
