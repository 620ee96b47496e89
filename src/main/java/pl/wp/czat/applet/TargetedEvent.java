package pl.wp.czat.applet;

public class TargetedEvent extends NamedEvent
{
	private String source;
	private String target;
	private boolean silent;

	public final String getSource() { 
		return this.source; 
	}
	public final String getText() { 
		return this.target; 
	}

	public final void setText(String text) {
		this.target = text; 
	}

	public final boolean isSilent() {
		return this.silent; 
	}

	/**
	 * The message is stored as the source and the actor as the target, so getText returns the
	 * actor.
	 */
	public TargetedEvent(String command, String message, String actor, boolean silent) {
		super(command);
		this.source=message;
		this.target=actor;
		this.silent=silent;
	}
	/**
	 * This three-argument form is never silent.
	 */
	public TargetedEvent(String command, String message, String actor)
	{
		super(command);
		this.source=message;
		this.target=actor;
		this.silent=false;
	}
}
