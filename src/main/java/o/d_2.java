/*
 * An Iterator over entries linked through each entry's c field, starting from the owner's a field.
 * Flag b is true before the first next(). While it is true, hasNext checks the owner's a field and
 * next returns it. After that, each step follows the current entry's c link. Calling a(entry) on
 * the current entry moves the iterator back to that entry's d link. If that link is null, b is set
 * again and iteration restarts from the owner's a field.
 */
package o;

import java.util.Iterator;

public final class d_2 extends e_2 implements Iterator {
    public boolean b;
    public final f_2 c;
    public c a;

    public d_2(f_2 owner) {
        this.b = true;
        this.c = owner;
    }

    @Override
    public final void a(c entry) {
        if (entry == this.a) {
            this.a = this.a.d;
            this.b = this.a == null;
        }
    }

    @Override
    public final boolean hasNext() {
        if (this.b) {
            return this.c.a != null;
        } else {
            return this.a != null && this.a.c != null;
        }
    }

    @Override
    public final Object next() {
        if (this.b) {
            this.b = false;
            this.a = this.c.a;
        } else {
            this.a = this.a != null ? this.a.c : null;
        }
        return this.a;
    }
}
