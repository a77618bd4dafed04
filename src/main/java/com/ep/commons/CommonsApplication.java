/*
 * Boots the Spring application and wires persistence and web glue. Hibernate's native
 * SessionFactory is built from the auto-configured DataSource and backs a
 * HibernateTransactionManager, so the current session that the DAOs use is tied to Spring-managed
 * transactions. A servlet filter copies the session's authToken onto each request as an attribute.
 * As controller advice, the class also binds request parameters straight to fields for every
 * controller and turns any RuntimeException into a 500 response with a JSON message body.
 */
package com.ep.commons;

import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpStatus;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@SpringBootApplication(exclude = HibernateJpaAutoConfiguration.class) /* 使用Hibernate原生SessionFactory */
@EnableTransactionManagement(order = 0) /* 事务在LogAspect之外 */
@RestControllerAdvice
public class CommonsApplication {

	public static void main(String[] args) {
		SpringApplication.run(CommonsApplication.class, args);
	}

	@Bean
	public LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
		LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
		factory.setDataSource(dataSource);
		// Only entity classes under this package are mapped; an entity placed elsewhere is unknown
		// to this SessionFactory.
		factory.setPackagesToScan("com.ep.commons.domain.model");
		/* 原生SQL的?参数从0开始绑定 */
		factory.getHibernateProperties().setProperty("hibernate.query.sql.jdbc_style_params_base", "true");
		return factory;
	}

	@Bean
	public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
		// Transactional methods run against this SessionFactory; with order 0 the transaction
		// wraps any advice that has a higher order value.
		return new HibernateTransactionManager(sessionFactory);
	}

	/** 请求携带session中的AuthToken, 供LogAspect读取 */
	@Bean
	public Filter authTokenFilter() {
		return (request, response, chain) -> {
			// getSession(false) creates no session for anonymous requests; then the attribute is
			// not set and readers get null.
			HttpSession session = ((HttpServletRequest) request).getSession(false);
			if (session != null) {
				request.setAttribute("authToken", session.getAttribute("authToken"));
			}
			chain.doFilter(request, response);
		};
	}

	@InitBinder
	public void initBinder(WebDataBinder binder) {
		// Binding by field lets request parameters fill properties that have no setter, such as
		// User.account during register and login.
		binder.initDirectFieldAccess();
	}

	@ExceptionHandler(RuntimeException.class)
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	public Map<String, String> refused(RuntimeException e) {
		// String.valueOf turns a null message into the text "null", because Map.of rejects null
		// values and would throw inside the handler.
		return Map.of("message", String.valueOf(e.getMessage()));
	}
}
