/*
 * Serves zero-based pages of perPage items from a list; the last page may be shorter, and a page
 * out of range gives an empty list.
 */
package synolin.lite.guimaker;

import java.util.ArrayList;
import java.util.List;

/** Splits a list into pages of a fixed number of items. */
public class Paginator<T> {
    private final List<T> list;
    private final int perPage;

    public Paginator(List<T> list, int perPage) {
        this.list = list;
        this.perPage = perPage;
    }

    public List<T> paginate(int page) {
        if (!isValidPage(page)) return new ArrayList<>();
        return list.subList(page * perPage, Math.min(list.size(), (page + 1) * perPage));
    }

    public int totalPage() {
        // Ceiling division: 10 items at 4 per page give 3 pages.
        return (list.size() + perPage - 1) / perPage;
    }

    public boolean isValidPage(int page) {
        return page >= 0 && page < totalPage();
    }
}
