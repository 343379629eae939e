package com.renberen.gmodules;

import java.awt.Component;

/**
 * Tells whether a control's state is managed by the access rules rather than by its panel.
 */
public interface AccessManager
{
	public boolean IsAccessManaged(Component Control);
}
