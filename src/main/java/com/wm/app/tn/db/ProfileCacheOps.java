/*
 * Keeps three static concurrent maps keyed by partner ID: cached profile objects, cached
 * summaries, and one read-write lock per summary key, created the first time that key is locked.
 * Callers in this package drop profiles, read and replace summaries, and wrap summary updates
 * between acquiring and releasing the key's write lock.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.profile.ProfileSummary;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The in-memory caches of partner profiles and summaries, keyed by partner ID.
 */
public class ProfileCacheOps {

	private static final Map<String, Object> profiles = new ConcurrentHashMap<String, Object>();
	private static final Map<String, ProfileSummary> summaries = new ConcurrentHashMap<String, ProfileSummary>();
	private static final Map<String, ReentrantReadWriteLock> summaryLocks = new ConcurrentHashMap<String, ReentrantReadWriteLock>();

	protected static void removeFromProfiles(String partnerID) {
		profiles.remove(partnerID);
	}

	protected static ProfileSummary getFromSummaries(String partnerID) {
		return summaries.get(partnerID);
	}

	/**
	 * @param summary a null summary removes the entry
	 */
	protected static void putOnSummaries(String partnerID, ProfileSummary summary) {
		// ConcurrentHashMap rejects null values, so a null summary has to become a removal rather
		// than a put.
		if (summary == null) {
			summaries.remove(partnerID);
		} else {
			summaries.put(partnerID, summary);
		}
	}

	protected static void acquireWriteLockOnSummariesKey(String partnerID) {
		// computeIfAbsent creates the lock atomically, so two threads locking a new key get the
		// same lock. Locks are never removed from the map.
		summaryLocks.computeIfAbsent(partnerID, key -> new ReentrantReadWriteLock()).writeLock().lock();
	}

	protected static void releaseWriteLockOnSummariesKey(String partnerID) {
		// Call only after acquireWriteLockOnSummariesKey on the same thread. A key that was never
		// locked gives a NullPointerException, and a lock this thread does not hold gives
		// IllegalMonitorStateException.
		summaryLocks.get(partnerID).writeLock().unlock();
	}
}
