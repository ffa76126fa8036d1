// Stand-in for Flutter's embedding: the context that an engine group is created with.
package b3;

import android.content.Context;
import android.content.ContextWrapper;

public class d extends ContextWrapper {
    public d(Context base) {
        super(base);
    }
}
