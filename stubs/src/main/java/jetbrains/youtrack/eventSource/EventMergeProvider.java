// Stand-in for the host's event merge settings: how long an author must be idle before the next change starts a new merge.
package jetbrains.youtrack.eventSource;

import jetbrains.youtrack.event.merge.EventMergeLifecycleListener;

public class EventMergeProvider {
    /** The merge timeout that the merge lifecycle listener read at start, in milliseconds. */
    public long getMergeIdleTime() {
        return EventMergeLifecycleListener.Companion.getTimeToWaitBeforeMerge();
    }
}
