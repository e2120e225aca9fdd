/*
 * Keeps an in-memory copy of an entity's tracked properties and blobs, then walks that copy
 * backwards one property event at a time. Each rollback call reads the copied value for the
 * event's member, asks the persistent event for the value before the change, and builds a
 * SingleEvent from the pair. It then stores the older value, so the next call for the same
 * property starts from it. Calls therefore have to follow the property's history from its current
 * state backwards.
 */
package jetbrains.youtrack.event.rollback;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.internal.collections.runtime.IMapping;
import jetbrains.mps.internal.collections.runtime.ListSequence;
import jetbrains.mps.internal.collections.runtime.MapSequence;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;
import jetbrains.youtrack.event.persistent.AbstractPersistentEventImpl;
import jetbrains.youtrack.event.plugin.EventService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.Nullable;

public class EntityPropertiesHistorySnapshot {

  protected static Log log = LogFactory.getLog(EntityPropertiesHistorySnapshot.class);
  private final Map<String, Object> properties = MapSequence.fromMap(new HashMap<String, Object>());
  private Entity entity;

  /**
   * Copies only the members the event service accepts. Blobs are kept as raw values and turned
   * into strings when they are read.
   */
  public EntityPropertiesHistorySnapshot(Entity e) {
    entity = e;
    for (String prop : ListSequence.fromList(entity.getPropertyNames())) {
      if (((EventService) ServiceLocator.getBean("eventService")).shouldHandleProperty(entity, prop)) {
        properties.put(prop, entity.getProperty(prop));
      }
    }
    for (String blob : ListSequence.fromList(entity.getBlobNames())) {
      if (((EventService) ServiceLocator.getBean("eventService")).shouldHandleProperty(entity, blob)) {
        properties.put(blob, entity.getBlob(blob));
      }
    }
  }

  /**
   * On any runtime failure the event becomes a CorruptedEvent and is logged instead of being
   * thrown. The finally block still stores whatever propertyState last held. If the failure came
   * after the current value was read, the property keeps that value; if reading itself failed, the
   * property is set to null.
   */
  public SingleEvent rollback(final Entity pEvent) {
    Comparable propertyState = null;
    final String prop = (String) PrimitiveAssociationSemantics.get(pEvent, "memberName", String.class, null);
    SingleEvent event;
    try {
      // first set current value
      Comparable newValue = getProperty(prop);
      propertyState = newValue;
      // then get oldValue
      Comparable oldValue = ((AbstractPersistentEventImpl) DnqUtils.getPersistentClassInstance(pEvent, "AbstractPersistentEvent")).getOldPropertyValue(propertyState, pEvent);
      propertyState = oldValue;
      event = SingleEvent.propertyEventFromAPE(pEvent, prop, oldValue, newValue, null);
    } catch (RuntimeException re) {
      event = new CorruptedEvent(pEvent);
      if (log.isWarnEnabled()) {
        log.warn("Skip corrupted event: " + DebugInfoMethods.toDebugString(event) + ", " + re.getMessage());
      }
    } finally {
      properties.put(prop, propertyState);
    }
    return event;
  }

  public
  @Nullable
  Comparable getProperty(String propName) throws RuntimeException {
    // Null and Comparable values pass through unchanged; any other value is treated as a blob
    // input stream and converted to a string.
    Object rawValue = properties.get(propName);
    Comparable value;
    if (rawValue == null || rawValue instanceof Comparable)
      value = (Comparable) rawValue;
    else {
      // convert from stream value
      value = SingleEvent.blobToString((InputStream) rawValue);
    }
    return value;
  }

  public Iterable<IMapping<String, Object>> getProperties() {
    return MapSequence.fromMap(properties).toListSequence();
  }
}
