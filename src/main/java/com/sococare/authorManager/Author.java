/*
 * Holds an author's id, tenant, item id and name with a list of accounts. The list starts empty
 * and grows only through addAccount, and getAccounts hands out that same list, so changes made
 * through it show in the author.
 */
package com.sococare.authorManager;

import java.util.LinkedList;
import java.util.List;

/**
 * The author of a social item, with its accounts on the social networks.
 */
public class Author {

	private String id;
	private long tenantId;
	private String itemId;
	private String name;
	private List<AuthorAccount> accounts = new LinkedList<AuthorAccount>();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getTenantId() {
		return tenantId;
	}
	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<AuthorAccount> getAccounts() {
		return accounts;
	}
	public void addAccount(AuthorAccount pAccount) {
		accounts.add(pAccount);
	}
}
