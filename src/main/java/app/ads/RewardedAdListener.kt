package app.ads

/**
 * Load callback; the overridden event is ignored.
 */
class RewardedAdListener : p.f.b.d.a.z.c(){
	override fun a() {
	}
}
