package api.attribution

/** The attribution config request under the name the report network service uses. */
typealias LoadConfigService = AttributionApi
