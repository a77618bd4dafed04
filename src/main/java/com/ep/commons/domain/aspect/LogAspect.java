/*
 * Records an audit entry for every method marked with SaveLog. Before the call it finds the
 * signed-in User from the request's authToken attribute and stores it in a per-thread slot. After
 * a normal return it derives the affected entity from the return value and saves a log under that
 * user and their primary organ. After an exception it saves a log under the configured system user
 * and organ. The returning and throwing advice read the per-thread user, so they rely on running
 * before after() clears it.
 */
package com.ep.commons.domain.aspect;

import com.ep.commons.domain.model.AbstractModel;
import com.ep.commons.domain.model.Organ;
import com.ep.commons.domain.model.User;
import com.ep.commons.domain.service.LogService;
import com.ep.commons.domain.service.OrganService;
import com.ep.commons.domain.service.UserService;
import com.ep.commons.tool.annotation.SaveLog;
import com.ep.commons.tool.handle.AuthToken;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 需要注意的是，实现此功能的前提是，方法的返回值类型为对应的类对象(实现AbstractModel抽象类实体)
 * @see com.ep.commons.domain.model.AbstractModel
 * 因此，如果是代表其他附加值的，请不要返回可做日志记录的对象，避免出现日志处理异常。
 * e.g> ((Cat)obj).setDesc("auth session"); 请不要对其进行扩展操作,避免其持久化
 * 如果真的想返回有关信息，请使用{@link java.lang.String}作为返回值类型！
 */
@Aspect
@Component
public class LogAspect {

	@Autowired
	private LogService logService;
	@Autowired
	private UserService userService;
	@Autowired
	private OrganService organService;
	@Autowired
	private HttpServletRequest request;
	@Autowired
	private SessionFactory sessionFactory;
	
	
	@Value(value="${system.id}")
	private String systemId;
	@Value(value="${system.organ.id}")
	private String systemOrganId;
	
	/**
	 * Static and per-thread, it holds the acting user for one advised call: before() fills it,
	 * afterReturn may overwrite it on login or register, and after() clears it.
	 */
	private static ThreadLocal<User> userThreadLocal = new ThreadLocal<>();
	
	@Pointcut(value="@annotation(com.ep.commons.tool.annotation.SaveLog)")
	public void logPointCut(){}
	
	@Before(value="logPointCut()")
	public void before(JoinPoint joinPoint){
		// Only the outermost advised call looks the user up; nested SaveLog methods on the same
		// thread find the slot already set and reuse it.
		if (userThreadLocal.get()==null){
			 /* 已登录,request中存在AuthToken信息,该信息存储着用户登录的uid */
			 Object attribute = request.getAttribute("authToken");
			 // With no authToken attribute the slot stays empty, so afterReturn throws unless the
			 // method is a login or register.
			 if (attribute!=null){
				 AuthToken authToken = (AuthToken)attribute;
				 String uid = authToken.getUid(); /* 从AuthToken中获取用户的uid */
				 User user = userService.get(uid);
				 if (user != null){
					 userThreadLocal.set(user); 
				 }
			 }
		}
	}
	@After(value="logPointCut()")
	public void after(JoinPoint joinPoint){
		userThreadLocal.remove(); /* 线程会被后续请求复用 */
	}
	
	@AfterReturning(value="logPointCut()",returning="result")
	public void afterReturn(JoinPoint joinPoint, Object result){
		/** 获取请求者IP地址 */
		String remoteAddr = request.getRemoteAddr();
		Method method = ((MethodSignature)joinPoint.getSignature()).getMethod();
		SaveLog annotation = method.getAnnotation(SaveLog.class);
		String message = annotation.message(); /* 获取标记的日志消息 */
		
		boolean login = annotation.isLogin();
		boolean register = annotation.isRegister();
		if(login || register){ /* 如果是用户登录或者注册,则返回对象将是该日志操作的Model */
			// A null login result (no matching account) becomes an exception here, so callers
			// never see null from a login.
			if (result==null) throw new RuntimeException("用户登录失败");
			userThreadLocal.set((User)result);
		}

		// Entity fields default to Object.class with no id or text; they stay that way when the
		// result is null or is neither an AbstractModel nor a String.
		Class entityClass = Object.class;
		String entityId = null;
		String entityString = null;
		if (result!=null){
			entityClass = result.getClass();
			// An AbstractModel result supplies its own id and its toString() as the logged
			// snapshot.
			if (entityClass != String.class && result instanceof AbstractModel){
				AbstractModel abstractModel = (AbstractModel)result;
				entityId  = abstractModel.getId();
				entityString = abstractModel.toString();
			}else if(entityClass == String.class){
				entityClass = annotation.clazz();
				entityId = (String)result;
				Session session = sessionFactory.getCurrentSession();
				try {
					// newInstance() only tests whether the class is an AbstractModel, which needs
					// an accessible no-argument constructor; both reflection failures are printed
					// and leave entityString null.
					if (entityClass != Object.class && entityClass.newInstance() instanceof AbstractModel){
						Object object = session.get(entityClass, entityId);
						entityString = object==null ? null : object.toString();
					}
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		
		User user = userThreadLocal.get();
		if(user != null){
			// The organ logged is the user's primary organ, looked up by primaryOrganId.
			Organ organ = organService.get(user.getPrimaryOrganId());
			/** 日志直接保存入库 */
			logService.save(message,user, organ, remoteAddr, entityClass, entityId, entityString);
		}else{
			// A missing user makes the advice throw, so the advised call ends in an exception even
			// though its body returned.
			throw new RuntimeException("用户信息失效");
		}
	}
	
	@AfterThrowing(value="logPointCut()",throwing="e")
	public void afterThrowing(JoinPoint joinPoint,Exception e){
		/** 获取请求者IP地址 */
		String remoteAddr = request.getRemoteAddr();
		// Failures are logged under the user and organ whose ids come from system.id and
		// system.organ.id, not under the caller.
		User user = userService.get(systemId);
		Organ organ = organService.get(systemOrganId);
		
		// The message prefix falls back to the request's account parameter, e.g. a failed login
		// posting account=abc logs "abc,<exception message>"; a per-thread user replaces it with
		// its own account, id and name.
		String message = request.getParameter("account");
		String entityId = null;
		String entityString = null;
		if(userThreadLocal.get()!=null){
			User u = userThreadLocal.get();
			message = u.getAccount();
			entityId = u.getId();
			entityString = u.getName();
		}
		// The exception's class is stored as the entity class.
		logService.save(message+","+e.getMessage(), user, organ, remoteAddr, e.getClass(), entityId, entityString);
	}
	
}
