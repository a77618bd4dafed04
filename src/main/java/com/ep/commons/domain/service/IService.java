/*
 * Generic service contract over entity T keyed by K, with a filtered paged list and a count taking
 * the same filters without paging.
 */
package com.ep.commons.domain.service;

import java.util.List;

public interface IService<T,K> {
	public T saveOrUpdate(T t);
	public K delete(K k);
	
	public T get(K k);
	
	public List<T> list(String param,
			List<K> selectedIds,
			List<K> ignoredIds,
			List<Integer> statuses,
			Integer startIdx, 
			Integer rows);
	public long listSize(String param,
			List<K> selectedIds,
			List<K> ignoredIds,
			List<Integer> statuses
			);
}
