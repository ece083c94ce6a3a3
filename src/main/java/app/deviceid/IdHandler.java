/*
 * Links id sources into a singly linked chain through next, asked in order from the head; append
 * walks to the tail and returns the head, so appends can be chained.
 */
package app.deviceid;

import app.util.IdValidator;

/**
 * Chain of id sources: the first valid id found is returned and written back
 * to the other handlers of the chain.
 */
public abstract class IdHandler {
    public IdHandler next;

    public IdHandler append(IdHandler handler) {
        IdHandler current = this;
        while (current.next != null) {
            current = current.next;
        }

        current.next = handler;
        return this;
    }

    /**
     * Example with A→B→C: A is invalid and B is valid, so B stores the id into C, then A writes it
     * while the recursion unwinds, and every link holds it. Returns empty when no link is valid.
     */
    public String resolve() {
        String id = this.readId();
        if (IdValidator.isValid(id)) {
            if (next != null) {
                next.store(id);
            }
            return id;
        } else {
            String nxtid;
            if (next != null) {
                nxtid = next.resolve();
                if (IdValidator.isValid(nxtid)) {
                    this.writeId(nxtid);
                    return nxtid;
                }
            }
        }
        return "";
    }

    public void store(String id) {
        this.writeId(id);
        if (next != null) {
            next.store(id);
        }
    }

    public abstract String readId();

    public abstract void writeId(String id);
}
