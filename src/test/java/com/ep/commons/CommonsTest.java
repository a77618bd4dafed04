/*
 * Integration tests that drive the controller through MockMvc against an in-memory H2 database.
 * They share one mock HTTP session, so sign-in state carries from call to call. Helpers send a
 * "METHOD path?query" string, check the status and read a JsonPath from the reply, and lastLog
 * reads the newest row of commons_logs. The tests cover registration and login rules, saving,
 * deleting and password changes, and organ creation, paging and deletion.
 */
package com.ep.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:test")
@AutoConfigureMockMvc
class CommonsTest {

	@Autowired
	private MockMvc mvc;
	@Autowired
	private JdbcTemplate jdbc;
	private MockHttpSession session = new MockHttpSession();

	/** 以当前session发送"方法 路径?参数", 返回应答JSON中path处的值 */
	private <T> T call(int status, String request, String path) throws Exception {
		// The path must contain no spaces; MockMvc parses the query parameters from the URI.
		String[] parts = request.split(" ");
		return JsonPath.read(mvc.perform(request(HttpMethod.valueOf(parts[0]), parts[1]).session(session))
				.andExpect(status().is(status)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), path);
	}

	private <T> T ok(String request, String path) throws Exception {
		return call(200, request, path);
	}

	private void refused(String message, String request) throws Exception {
		// A refusal is a 500 reply whose message field carries the exception text.
		assertEquals(message, call(500, request, "$.message"));
	}

	private List<Object> lastLog() {
		// queryForMap throws when no row exists; the copied values follow the column order
		// message, user_id, organ_id, entity_id.
		return List.copyOf(jdbc.queryForMap("SELECT message, user_id, organ_id, entity_id FROM commons_logs"
				+ " ORDER BY create_time DESC LIMIT 1").values());
	}

	@Test
	void registerAndLogin() throws Exception {
		// The user id is found as the first user of the organ created on registration.
		String organ = ok("POST /user/register?account=张三&password=pw", "$.primaryOrganId");
		String id = ok("GET /organ/users?id=" + organ, "$.rows[0].id");
		// The organ created on registration is named after the account in brackets.
		assertEquals("[张三]", ok("GET /organ/get?id=" + organ, "$.name"));
		// The multi-key JsonPath selection returns a map; spell "zs" is the first letters of 张三.
		assertEquals("{kindCode=10, gender=secrecy, status=1, spell=zs}",
				ok("GET /user/get?id=" + id, "$['kindCode','gender','status','spell']").toString());
		// The newest log names the new user as actor, its organ, and the user's id as entity.
		assertEquals(List.of("用户注册", id, organ, id), lastLog());
		refused("账号已经存在", "POST /user/register?account=张三&password=x");
		// A refused registration is still logged, with "system" as user and organ and the existing
		// user's id as entity.
		assertEquals(List.of("张三,账号已经存在", "system", "system", id), lastLog());
		assertEquals(true, ok("GET /user/exist?account=张三", "$"));
		assertEquals(id, ok("POST /user/login?account=张三&password=pw", "$.id"));
		refused("用户登录失败", "POST /user/login?account=张三&password=x");
		// Status 0 freezes the account, so the next login is refused.
		ok("POST /user/save?status=0&id=" + id, "$");
		refused("账户被冻结", "POST /user/login?account=张三&password=pw");
		ok("POST /user/save?status=1&kindCode=20&id=" + id, "$");
		refused("会员账号不能登陆", "POST /user/login?account=张三&password=pw");
	}

	@Test
	void saveDeleteAndChangePassword() throws Exception {
		String organ = ok("POST /user/register?account=admin&password=pw", "$.primaryOrganId");
		String id = ok("POST /user/save?account=lisi&password=old&name=李四&primaryOrganId=" + organ, "$.id");
		refused("账号已经存在", "POST /user/save?account=lisi&password=x&primaryOrganId=" + organ);
		// Renaming to 王五 changes the spell to ww, which the param filter below matches.
		ok("POST /user/save?account=lisi&name=王五&id=" + id, "$");
		assertEquals(List.of(id), ok("GET /organ/users?param=ww&id=" + organ, "$.rows[*].id"));
		assertEquals(id, ok("POST /user/login?account=lisi&password=old", "$.id"));
		ok("POST /user/updatePswd?newpswd=new&id=" + id, "$");
		refused("用户登录失败", "POST /user/login?account=lisi&password=old");
		// The fresh session has no authToken, so the next delete is refused.
		session = new MockHttpSession(); /* 未登录, 同一线程 */
		refused("用户信息失效", "POST /user/delete?id=" + id);
		// The refused delete wrote no log, so the newest row is still the password change.
		assertEquals("修改密码", lastLog().get(0));
		assertEquals(id, ok("POST /user/login?account=lisi&password=new", "$.id"));
		// Deleting an unknown id still succeeds.
		ok("POST /user/delete?id=none", "$");
		ok("POST /user/delete?id=" + id, "$");
		refused("用户登录失败", "POST /user/login?account=lisi&password=new");
		assertEquals(false, ok("GET /user/exist?account=lisi", "$"));
	}

	@Test
	void organs() throws Exception {
		// Registration signs the session in before any organ is saved.
		ok("POST /user/register?account=boss&password=pw", "$");
		String top = ok("POST /organ/save?name=研发部", "$.id");
		assertEquals("yfb", ok("GET /organ/get?id=" + top, "$.spell"));
		refused("机构名已经存在", "POST /organ/save?name=研发部");
		refused("上层机构不存在", "POST /organ/save?name=测试部&parentId=none");
		String child = ok("POST /organ/save?name=前端组&parentId=" + top, "$.id");
		ok("POST /organ/save?name=后端组&parentId=" + top, "$");
		ok("POST /organ/save?name=测试组&parentId=" + top, "$");
		String page = "GET /organ/list?startIdx=1&rows=1&parentId=" + top;
		// With startIdx 1 and rows 1 only the second of three children comes back, while total
		// counts all 3.
		assertEquals(List.of("后端组"), ok(page, "$.rows[*].name"));
		assertEquals(3, (int) ok(page, "$.total"));
		// param csz matches the spell of 测试组.
		assertEquals(List.of("测试组"), ok("GET /organ/list?param=csz&parentId=" + top, "$.rows[*].name"));
		refused("该机构下存在子机构", "POST /organ/delete?id=" + top);
		ok("POST /organ/delete?id=" + child, "$");
		assertEquals(2, (int) ok("GET /organ/list?parentId=" + top, "$.total"));
		// An organ saved without a parent is top level and cannot be deleted.
		refused("顶级机构不允许删除", "POST /organ/delete?id=" + ok("POST /organ/save?name=空部门", "$.id"));
	}
}
