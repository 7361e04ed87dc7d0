/* Stand-in for the uni-app host runtime (io.dcloud.feature.uniapp), which no registry serves. */
package io.dcloud.feature.uniapp.ui.component

open class AbsVContainer<T>
