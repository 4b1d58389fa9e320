/*
 * Reads the stored version row and records client logs into the store.
 */
package cn.beltalia.server;

/**
 * Stands in for the app's backend, which can't be had: controller Version (the update check and the
 * client logs).
 */
public class Version {

	/** VersionBean (version x.y.z, androidSize, description); the APK itself is served at /Public/app/app.apk. */
	public Object getLastVersion(Call c) {
		Row v = c.store.version;
		return Row.of("version", v.s("version"), "androidSize", v.s("androidSize"), "description", v.s("description"));
	}

	public Object clientBehavior(Call c) {
		return log(c, "behavior");
	}

	public Object clientStatistics(Call c) {
		return log(c, "statistics");
	}

	private static Object log(Call c, String kind) {
		Row r = Row.of("kind", kind, "time", Store.now());
		r.putAll(c.params);
		c.store.logs.add(r);
		return 200;
	}
}
