/*
 * Organization entity in table commons_organs, with a name, a spell key, a status starting at 1
 * and an optional parent organ.
 */
package com.ep.commons.domain.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "commons_organs")
public class Organ extends AbstractModel {

	private String name;
	private String spell;
	/**
	 * New organs start at 1; OrganDao treats -1 as deleted.
	 */
	private Integer status = 1;
	/**
	 * parent_id is mapped twice: this read-only copy exposes the parent's id without loading the
	 * parent, while only the parent association below writes the column.
	 */
	@Column(name = "parent_id", insertable = false, updatable = false)
	private String parentId;
	@ManyToOne
	@JoinColumn(name = "parent_id")
	private Organ parent;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getParentId() {
		return parentId;
	}

	public Organ getParent() {
		return parent;
	}

	public void setParent(Organ parent) {
		this.parent = parent;
	}
}
