package pool;

import java.util.List;

/**
 * One key's entry in a circular doubly linked list, with the values pooled for that key. A new
 * node links to itself.
 */
public final class Node {
    public final Key key;
    public List<Object> values;
    public Node prev = this;
    public Node next = this;

    public Node(Key key) {
        this.key = key;
    }
}
