package pl.wp.czat.applet;

/**
 * A timer that marks itself expired once the delay has passed since its start.
 * The state is updated by polling {@link CountdownTimer#checkExpired()}.
 */
public final class CountdownTimer {
	private long delay;
	private boolean enabled = true;
	private boolean expired;
	private long startTime;

	/**
	 * Counting starts at construction, not at the first check.
	 */
	public CountdownTimer(long ms) {
		this.setDelay(ms);
		this.expired = false;
		this.startTime = System.currentTimeMillis();
	}

	public final void restart() {
		this.enabled = true;
		this.expired = false;
		this.startTime = System.currentTimeMillis();
	}
	
	/**
	 * Also clears expired, so isExpired stays false until restart.
	 */
	public final void disable() {
		this.enabled = false;
		this.expired = false;
	}

	public final boolean isExpired() {
		if (!this.enabled) {
			return false;
		}
		return this.expired;
	}

	public final void setDelay(long delayMs) {
		this.delay = delayMs;
	}

	public final void checkExpired() {
		// This will only be reached when the timer is enabled and not expired yet.
		// When it's not enabled or already expired, the timer will be ignored.
		if (!this.enabled || this.expired) {
			return;
		}
		long now = System.currentTimeMillis();
		// With a delay of 0 the timer expires at the first check; it then stays expired until
		// restart.
		if (now - this.startTime >= this.delay) {
			this.expired = true;
		}
	}
}
