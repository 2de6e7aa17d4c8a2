/*
 * Background job that holds the cache's monitor while it trims a disk LRU cache to its size limit.
 * It then rebuilds the journal and resets the redundant-operation counter when the cache reports
 * that a rebuild is required.
 */
package core.helper.cache.libcore.io;

import java.util.concurrent.Callable;

final class CleanupTask implements Callable<Void> {
    final DiskLruCache cache;
    
    CleanupTask(DiskLruCache cache) {
        this.cache = cache;
    }

    private Void runCleanup() throws Exception {
        synchronized (cache) {
            // No journal writer means there is nothing to trim, so the task returns early.
            if (cache.journalWriter == null) {
                return null;
            }
            cache.trimToSize();
            if (cache.journalRebuildRequired()) {
                cache.rebuildJournal();
                DiskLruCache.resetRedundantOpCount(cache);
            }
        }
        return null;
    }
    
	@Override
	public final Void call() throws Exception {
		return this.runCleanup();
	}
}
