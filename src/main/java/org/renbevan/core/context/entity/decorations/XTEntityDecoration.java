/*
 * Marks an XTEntity that wraps another entity and can swap that entity.
 */
package org.renbevan.core.context.entity.decorations;

import org.renbevan.core.context.entity.XTEntity;

public interface XTEntityDecoration extends XTEntity {

    XTEntity getDecoratedEntity();

    XTEntityDecoration setDecoratedEntity(XTEntity decoratedEntity);
}
