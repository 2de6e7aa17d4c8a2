package core.helper.cache.libcore.io;

import java.util.concurrent.Callable;

final class CleanupTask implements Callable {
    final DiskLruCache cache;
    
    CleanupTask(DiskLruCache cache) {
        this.cache = cache;
    }

    private Void runCleanup() throws Exception {
        // Holds the cache's monitor so these steps don't interleave with other code synchronized
        // on the same cache.
        synchronized (cache) {
            if (cache.i == null) {
                return null;
            }
            cache.g();
            if (cache.e()) {
                cache.d();
                DiskLruCache.access$3800(cache);
            }
        }
        return null;
    }
    
	@Override
	public final Object call() throws Exception {
		return this.runCleanup();
	}
}
