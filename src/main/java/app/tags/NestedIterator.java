/*
 * Flattens an iterator over map entries whose values are lists into one iteration over every list
 * element, each cast to TagField. current is the list iterator in use, and last keeps the one that
 * produced the latest element so remove deletes from that list.
 */
package app.tags;

import org.jaudiotagger.tag.TagField;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NestedIterator implements Iterator {
    public Iterator current;
    public final Iterator outer;
    private Iterator last;

    public NestedIterator(Iterator outer) {
        this.outer = outer;
    }

    @Override
    public final boolean hasNext() {
        // Skips entries with empty lists; current stays null until an entry is read, so an empty
        // map gives false.
        while ((this.current == null || !this.current.hasNext()) && this.outer.hasNext()) {
            this.current = ((List) ((Map.Entry) this.outer.next()).getValue()).iterator();
        }
        return this.current != null && this.current.hasNext();
    }

    @Override
    public final Object next() {
        // current must already be non-null here, which a prior hasNext call ensures.
        while (!this.current.hasNext() && this.outer.hasNext()) {
            this.current = ((List) ((Map.Entry) this.outer.next()).getValue()).iterator();
        }
        this.last = this.current;
        return (TagField) this.current.next();
    }

    @Override
    public final void remove() {
        this.last.remove();
    }
}
