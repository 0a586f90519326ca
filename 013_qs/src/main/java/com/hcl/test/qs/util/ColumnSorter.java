/*
 * Makes a table column sortable by clicking its header, cycling it through ascending, descending
 * and unsorted. Each click reads the table's current sort column and direction, installs a
 * matching viewer comparator or none, sets the header indicator and refreshes the viewer. The
 * given comparator defines ascending order.
 */
package com.hcl.test.qs.util;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

public class ColumnSorter<T>
{

	private final TableViewer viewer;

	private final TableColumn column;

	private final Comparator<T> comparator;

	public ColumnSorter(TableViewer viewer, TableColumn column, Comparator<T> comparator)
	{
		this.viewer = viewer;
		this.column = column;
		this.comparator = comparator;
		column.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				toggleSorting();
			}
		});
	}

	private int getSortDirection(TableColumn column)
	{
		// If another column holds the sort, this one counts as unsorted, so clicking it starts at
		// ascending.
		if (viewer.getTable().getSortColumn() != column)
			return SWT.NONE;
		return viewer.getTable().getSortDirection();
	}

	protected void toggleSorting()
	{
		switch (getSortDirection(column))
		{
			case SWT.NONE:
				setSortDirection(SWT.UP);
				break;
			case SWT.UP:
				setSortDirection(SWT.DOWN);
				break;
			case SWT.DOWN:
				setSortDirection(SWT.NONE);
				break;
		}
	}

	private void setSortDirection(int direction)
	{
		// A null comparator for NONE makes the viewer show elements in input order.
		viewer.setComparator(getViewerComparator(direction));
		// Clearing the sort column when unsorted removes the header arrow.
		viewer.getTable().setSortColumn(direction == SWT.NONE ? null : column);
		viewer.getTable().setSortDirection(direction);
		viewer.refresh();
	}

	@SuppressWarnings("unchecked")
	private ViewerComparator getViewerComparator(int direction)
	{
		if (direction == SWT.NONE)
			return null;
		final boolean reverse = direction == SWT.DOWN;
		return new ViewerComparator(Collator.getInstance())
		{
			public int compare(Viewer viewer, Object e1, Object e2)
			{
				// Descending negates the ascending result, e.g. 3 becomes -3.
				int ret = comparator.compare((T) e1, (T) e2);
				if (reverse)
					ret = -ret;
				return ret;
			}
		};
	}
}
