package com.eldato.XianMo_OL;

import javax.inject.Inject;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.ResourcesMode;
import org.robolectric.annotation.SQLiteMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.plugins.SdkCollection;

/**
 * Runs each test of the program (GameHarness) in a sandbox of its own: a fresh process, as the
 * start command starts one, so that no static that an earlier test's run left behind (the login
 * screen, the signed-in account, the server's address) reaches the next.
 */
public class GameTestRunner extends RobolectricTestRunner {

	public GameTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass, defaultInjector().bind(SandboxManager.class, FreshSandboxes.class).build());
	}

	/** Builds a new sandbox each time one is asked for, instead of reusing a kept one. */
	public static class FreshSandboxes extends SandboxManager {

		private final SandboxBuilder builder;
		private final SdkCollection sdks;

		@Inject
		public FreshSandboxes(SandboxBuilder builder, SdkCollection sdks) {
			super(builder, sdks);
			this.builder = builder;
			this.sdks = sdks;
		}

		@Override
		public synchronized AndroidSandbox getAndroidSandbox(InstrumentationConfiguration config, Sdk sdk,
				ResourcesMode.Mode resources, LooperMode.Mode looper, SQLiteMode.Mode sqlite, GraphicsMode.Mode graphics) {
			return builder.build(config, sdk, sdks.getMaxSupportedSdk(), resources, sqlite);
		}
	}
}
