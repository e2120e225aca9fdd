/*
 * A history item whose construction is wholly delegated to the base class; only event creation is
 * specialised here.
 */
package jetbrains.youtrack.event.refactoring;

import jetbrains.charisma.event.EventIssueListener;
import jetbrains.charisma.event.EventMarker;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.youtrack.event.plugin.EventService;

public class ImportedHistoryItem extends AbstracrtHistoryItem {

  public ImportedHistoryItem(Long timestamp, Entity paPreviousEvent, Entity paTarget, Entity user) {
    super(timestamp, paPreviousEvent, paTarget, user);
  }

  /**
   * Hands this item, the listener and the marker to the bean registered as eventService, which
   * builds the event.
   */
  @Override
  protected void createEvent(EventIssueListener localEventIssueListner, EventMarker marker) {
    ((EventService) ServiceLocator.getBean("eventService")).newEvent(this, localEventIssueListner, marker);
  }
}
