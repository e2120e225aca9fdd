/*
 * Runs the reusable event refactorings once when the application starts and records whether any of
 * them applied.
 */
package jetbrains.youtrack.event.refactoring.reusable

import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.core.Ordered
import org.springframework.stereotype.Component

@Component
@LocalScoped
class EventRecoveryInit : AppLifecycleListener, Ordered {

  @Autowired
  private lateinit var refactorings: List<ReusableEventRefactoring>

  /**
   * Written only by start, so it stays false before start runs and when no refactoring reports
   * success.
   */
  var wasRecovered = false
    private set

  override fun getOrder() = 1

  override fun start() {
    // Sorting makes the run order follow each refactoring's ordinal, not the order of injection.
    val sortedRefactorings = refactorings.sortedBy { it.ordinal }
    // Every refactoring is applied; the result is true if any of them was applied
    wasRecovered = sortedRefactorings.fold(false) { flag, refactoring -> refactoring.applyReusable() || flag }
  }
}
