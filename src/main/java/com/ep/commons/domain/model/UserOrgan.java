/*
 * Link entity in commons_user_organs that joins one user to one organ, with a flag for the primary
 * link and a creation time. It has setters only.
 */
package com.ep.commons.domain.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "commons_user_organs")
public class UserOrgan extends AbstractModel {

	/**
	 * Many links may point at one user or organ; the join columns take the JPA default names.
	 */
	@ManyToOne
	private User user;
	@ManyToOne
	private Organ organ;
	@Column(name = "is_primary")
	private boolean primary;
	private Date createTime;

	public void setUser(User user) {
		this.user = user;
	}

	public void setOrgan(Organ organ) {
		this.organ = organ;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
