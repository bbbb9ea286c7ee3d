/*
 * Base for row context-menu commands that adapts the parameterised `AbstractUiCommand<Void>` to
 * GWT's no-argument `Command`. Subclasses implement `execute()` and override the parameterless
 * `isEnabled`, `isVisible` and `getTooltip`, which the final `Void` overloads forward to.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.Command;
import com.zaldarex.server.container.client.commands.AbstractUiCommand;

public abstract class AbstractDashboardRowCommand extends AbstractUiCommand<Void> implements Command{
	private final Hideable menu;

	public AbstractDashboardRowCommand(Hideable menu){
		this("",menu);
	}

	public AbstractDashboardRowCommand(String caption,Hideable menu){
		super(caption);
		this.menu=menu;
	}

	public AbstractDashboardRowCommand(SafeHtml caption,Hideable menu){
		super(caption);
		this.menu=menu;
	}

	/**
	 * The menu may be null, in which case hiding is skipped; subclasses call this after running
	 * their action.
	 */
	protected void hideMenu(){
		if(menu!=null){
			menu.hide();
		}
	}

	@Override
	public final void execute(Void parameter){
		execute();
	}

	public boolean isEnabled(){
		return true;
	}

	@Override
	public final boolean isEnabled(Void parameter){
		return isEnabled();
	}

	public boolean isVisible(){
		return true;
	}

	@Override
	public final boolean isVisible(Void parameter){
		return isVisible();
	}

	public String getTooltip(){
		return null;
	}

	@Override
	public final String getTooltip(Void parameter){
		return getTooltip();
	}
}
