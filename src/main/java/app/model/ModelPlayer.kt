package app.model

data class ModelPlayer(val id: String, var instance: p.d.a.a? = null,
                      var playing: Boolean = false, var volume: Float = 0f,
                      val icon: Int, val seekBarIcon: Int, var maxVolume: Int = 49)
