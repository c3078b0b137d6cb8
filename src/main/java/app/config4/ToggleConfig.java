package app.config4;

/**
 * Configuration with a single boolean flag.
 */
public class ToggleConfig extends BaseConfig
{
	private boolean active;

    /**
     * Code 0 identifies this subclass. The active flag has no getter here.
     */
    public ToggleConfig()
    {
        setCode(0);
    }

	public void setActive(boolean active)
	{
		this.active = active;
	}
}
