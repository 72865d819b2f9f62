package option

/** What the web module loads with; SoraWebConfig hands out the defaults. */
class WebOption
