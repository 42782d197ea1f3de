/*
 * Runnable that `LogoSplashScreen` posts after its last frame. It calls `App.onLogoFinished`; the
 * splash reference it holds is not used in `run`.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class SplashFinishTask
	implements Runnable
{

	SplashFinishTask(LogoSplashScreen logosplashscreen)
	{
		super();
		splash = logosplashscreen;
	}

	@Override
	public void run()
	{
		App.getInstance().onLogoFinished();
	}

	final LogoSplashScreen splash;
}
