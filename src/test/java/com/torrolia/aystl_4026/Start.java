package com.torrolia.aystl_4026;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.SiteStandIn;

/**
 * Démarre l'appli comme Android la démarre, sous Robolectric, avec le site de remplacement
 * (stubs/site) sur cette machine, et affiche ce que montre l'écran. Ce n'est pas un test.
 */
public class Start {

	public static void main(String[] args) {
		SiteStandIn site;
		try {
			site = new SiteStandIn(new File(args.length > 0 ? args[0] : "."), 80);
		} catch (Exception e) {
			throw new IllegalStateException("Le port 80 est pris ou interdit : " + e);
		}
		Result result = JUnitCore.runClasses(Device.class);
		site.stop();
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		// Robolectric laisse des fils d'exécution ouverts
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** L'appareil, qui a les services Google Play. */
	@RunWith(RobolectricTestRunner.class)
	public static class Device {
		@Test
		public void run() throws InterruptedException {
			PackageInfo playServices = new PackageInfo();
			playServices.packageName = "com.google.android.gms";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);

			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			System.out.println("Écran : " + shadowOf(activity).getContentView() + " (splash)");

			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			System.out.println("Écran après 3 s : " + shadowOf(activity).getContentView());
			System.out.println("URL de la WebView : " + shadowOf(activity.webview).getLastLoadedUrl());

			// l'enregistrement push se fait en tâche de fond
			SharedPreferences prefs = activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
			for (int i = 0; i < 100 && !prefs.contains(MainActivity.PROPERTY_REG_ID); i++) {
				Thread.sleep(100);
			}
			System.out.println("Push : regid " + prefs.getString(MainActivity.PROPERTY_REG_ID, "(aucun)"));
		}
	}
}
