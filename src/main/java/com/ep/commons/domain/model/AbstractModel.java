/*
 * Base for persistent entities, supplying a string id that Hibernate generates with the uuid2
 * strategy and a reflective toString.
 */
package com.ep.commons.domain.model;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.hibernate.annotations.GenericGenerator;

/** 实体基类, toString为日志中的实体内容 */
@MappedSuperclass
public abstract class AbstractModel {

	/**
	 * No setter exists; Hibernate fills the id on save, so it stays null before then.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	private String id;

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		// Fields of the runtime class and its superclasses are printed; only the password field is
		// left out.
		return ReflectionToStringBuilder.toStringExclude(this, "password");
	}
}
