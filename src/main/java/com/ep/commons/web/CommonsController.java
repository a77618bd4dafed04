/*
 * REST endpoints for users and organs, each delegating to the user or organ service and returning
 * JSON. Register and login both go through signIn, which stores an AuthToken with the user's id in
 * the HTTP session; the auth token filter then exposes it on later requests. Service errors reach
 * the client as 500 responses with a message, via the global handler. List endpoints return one
 * page of rows together with a total.
 */
package com.ep.commons.web;

import com.ep.commons.domain.model.Organ;
import com.ep.commons.domain.model.User;
import com.ep.commons.domain.service.IOrganService;
import com.ep.commons.domain.service.IUserService;
import com.ep.commons.tool.handle.AuthToken;

import java.util.Map;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.bind.support.WebRequestDataBinder;
import org.springframework.web.context.request.WebRequest;

@RestController
public class CommonsController {

	@Autowired
	private IUserService userService;
	@Autowired
	private IOrganService organService;

	@PostMapping("/user/register")
	public User register(User user, HttpSession session) {
		return signIn(userService.register(user), session);
	}

	@PostMapping("/user/login")
	public User login(User user, HttpSession session) {
		// The bound User carries only the submitted account and password; the user the service
		// returns is the one whose id is stored.
		return signIn(userService.getByAccountPswd(user), session);
	}

	private User signIn(User user, HttpSession session) {
		// Replaces any earlier token in the same session, so the latest sign-in wins.
		session.setAttribute("authToken", new AuthToken(user.getId()));
		return user;
	}

	@GetMapping("/user/exist")
	public boolean exist(String account, String id) {
		return userService.exist(account, id);
	}

	@GetMapping("/user/get")
	public User getUser(String id) {
		return userService.get(id);
	}

	/** 修改时参数绑定到已保存的用户上, 未提交的字段不变 */
	@PostMapping("/user/save")
	public User saveUser(String id, WebRequest request) {
		// With no id a fresh User with defaults is filled; with one, e.g. saving status=0 changes
		// only the status of the stored user.
		User user = id == null ? new User() : userService.get(id);
		WebRequestDataBinder binder = new WebRequestDataBinder(user);
		// Set again because this hand-made binder is not touched by the @InitBinder method.
		binder.initDirectFieldAccess();
		binder.bind(request);
		return userService.saveOrUpdate(user);
	}

	@PostMapping("/user/delete")
	public Map<String, String> deleteUser(String id) {
		// Map.of rejects a null value, so the service must return an id here.
		return Map.of("id", userService.delete(id));
	}

	@PostMapping("/user/updatePswd")
	public Map<String, String> updatePswd(String id, String newpswd) {
		return Map.of("id", userService.updatePswd(id, newpswd));
	}

	@PostMapping("/organ/save")
	public Organ saveOrgan(Organ organ) {
		return organService.saveOrUpdate(organ);
	}

	@PostMapping("/organ/delete")
	public Map<String, String> deleteOrgan(String id) {
		return Map.of("id", organService.delete(id));
	}

	@GetMapping("/organ/get")
	public Organ getOrgan(String id) {
		return organService.get(id);
	}

	@GetMapping("/organ/list")
	public Map<String, Object> list(String parentId, String param, Integer startIdx, Integer rows) {
		// rows and total come from two separate service calls; the tests show total stays 3 even
		// when rows is 1.
		return Map.of("rows", organService.list(parentId, param, startIdx, rows),
				"total", organService.listSize(parentId, param, startIdx, rows));
	}

	@GetMapping("/organ/users")
	public Map<String, Object> users(String id, String param, Integer startIdx, Integer rows) {
		return Map.of("rows", organService.getUserlist(id, param, startIdx, rows),
				"total", organService.getUserlistSize(id, param, startIdx, rows));
	}
}
