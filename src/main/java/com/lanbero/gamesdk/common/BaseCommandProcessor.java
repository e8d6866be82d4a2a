package com.lanbero.gamesdk.common;

import android.app.Activity;
import android.content.Context;

/**
 * A plug-in of the SDK: registered with the config, bound to the game activity, and handed every
 * command from the game.
 */
public abstract class BaseCommandProcessor {
    protected Context mContext;
    protected Activity mContainerAct;
    protected ICommandProxy mProxy;

    public BaseCommandProcessor(Context context) {
        mContext = context;
    }

    public abstract void register(GameSDKConfig config);

    public abstract void bindActivity(Activity activity);

    public abstract void unbindActivity();

    /**
     * Returns true when the command was handled; the replies go through proxy.
     */
    public abstract boolean digest(Command cmd, ICommandProxy proxy);

    public abstract boolean digestRespCmd(Command cmd, ICommandProxy proxy);

    public abstract void onActivityDestroyed(Activity activity);
}
