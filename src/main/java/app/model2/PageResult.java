/*
 * Serializable generic page holding the current page number, a more-pages flag and two item lists.
 */
package app.model2;

import java.io.Serializable;
import java.util.List;

public class PageResult<T> implements Serializable {
	public int curpage;
	public boolean hasmore;
	public List<T> list;
	public List<T> data;
}
