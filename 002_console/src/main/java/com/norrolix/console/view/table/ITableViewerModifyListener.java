/*
 * Callback for table viewers to report that their content has changed.
 */
package com.norrolix.console.view.table;

public interface ITableViewerModifyListener {
	/**
	 * 增删改操作后触发此方法
	 */
	public void modified();
}
