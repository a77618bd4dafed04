/*
 * User account entity in table commons_users. New instances start with kind code "10", gender
 * secrecy and status 1. The password field is left out of toString by AbstractModel.
 */
package com.ep.commons.domain.model;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

@Entity
@Table(name = "commons_users")
public class User extends AbstractModel {

	public enum Gender {
		male, female, secrecy
	}

	/**
	 * No setter; request binding fills it through direct field access.
	 */
	private String account;
	private String password;
	private String name;
	private String spell;
	/**
	 * Defaults to "10"; in the tests a user saved with kindCode 20 is refused at login.
	 */
	private String kindCode = "10";
	/**
	 * Stored as the constant's name, e.g. "secrecy", not as its ordinal.
	 */
	@Enumerated(EnumType.STRING)
	private Gender gender = Gender.secrecy;
	private Integer status = 1; /* -1删除, 0冻结 */
	/**
	 * A plain id string rather than an association; the tests read it from the register reply to
	 * find the user's organ.
	 */
	private String primaryOrganId;

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public String getKindCode() {
		return kindCode;
	}

	public void setKindCode(String kindCode) {
		this.kindCode = kindCode;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getPrimaryOrganId() {
		return primaryOrganId;
	}

	public void setPrimaryOrganId(String primaryOrganId) {
		this.primaryOrganId = primaryOrganId;
	}
}
