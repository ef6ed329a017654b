/*
 * Reads a level's dynamic map objects from a stream into ControllerContext items, then serves as
 * the per-frame collision and update list for them. The constructor decodes each item and binds
 * race cars to the driver slots given by carRefs and listPool. It also collects animated items,
 * optionally unregisters unused resources, rebuilds resources and adds four invisible walls around
 * the map. items is reordered by moveItem and restored to load order by relinkItems, while
 * allItems keeps load order for lookup by origin index. resolveCollisions, relinkItems, tickItems
 * and moveItem synchronize on items.
 */
package unnamed;

import dare.mobile.CarController;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class MapLoader {

  /**
   * Working list that moveItem reorders by ascending priority; resolveCollisions walks it in its
   * current order.
   */
  private Vector items = new Vector();

  /**
   * Load-order list that is never reordered, so position i is the index passed to item i while
   * loading.
   */
  private Vector allItems = new Vector();

  private Collision view;

  private ControllerContext boundLeft;

  private ControllerContext boundRight;

  private ControllerContext boundTop;

  private ControllerContext boundBottom;

  public CarController[] cars;

  /**
   * Animated items: layer-0 items with more than one frame, or items whose resource has controller
   * type 2 and more than two frames. refreshMoving reattaches the view to each of them.
   */
  private ControllerContext[] movingItems;

  public MapLoader() { }

  public MapLoader(Collision view, InputStream is, LoadingScreen facade,
      boolean optimize, int[] carRefs, int[] tuningValues,
      ControllerList[] listPool, int[] lapLimits,
      RecordEntry ghost, boolean regulatedResile) throws IOException {
    this.view = view;
    DataInputStream dis = new DataInputStream(is);
    if (facade != null) {
      facade.setMessage(facade.localize("loading.dynmap",
          "Loading map objects"));
      facade.setProgress(0);
    }
    short count = dis.readShort();
    this.items = new Vector();
    Vector basis = new Vector(DynamicResource.count());
    int index = 0;
    Vector movingList = new Vector();
    // One slot per requested driver. A slot is filled when a car item's controller list is found
    // in listPool at that position, and any slot left empty makes the constructor throw after the
    // loop.
    cars = new CarController[carRefs != null ? carRefs.length : 0];
    Vector carList = new Vector();
    for (int i = 0; i < count; i++) {
      try {
        ControllerContext b = new ControllerContext(dis, this, index,
            regulatedResile);
        // With a ghost record, only items matching the record's index are kept. continue skips the
        // index increment and the progress update for rejected items.
        if (ghost != null) {
          if (!b.matchesIndex(ghost.index)) {
            continue;
          }
        }
        if (b.resource.resourceName.equals("car")) {
          if (carRefs != null) {
            int listIndex = 0;
            // The position of this car's controller list in listPool is the driver slot used for
            // carRefs, tuningValues and lapLimits. A car whose list is not in the pool is dropped
            // entirely.
            for (listIndex = 0; listIndex < listPool.length; listIndex++) {
              if (listPool[listIndex] == b.getControllerList()) {
                break;
              }
            }
            if (listIndex >= listPool.length) {
              continue;
            }
            if (carRefs.length > listIndex) {
              if (listIndex >= 0) {
                // Swaps in the resource chosen for this driver, with its tuning (0 when no tuning
                // array is given) and its lap limit.
                DynamicResource resource = DynamicResource
                    .getById(carRefs[listIndex]);
                int tuning = tuningValues != null ? tuningValues[listIndex] : 0;
                int laps = lapLimits[listIndex];
                b.attachResource(resource, this, index, tuning, laps);
                cars[listIndex] = (CarController) b.controller;
              }
            }
          }
        } else if (b.resource.resourceClass.className
            .equals("cars")) {
          if (b.controller != null) {
            carList.addElement(b.controller);
          }
        }
        items.addElement(b);
        allItems.addElement(b);
        if ((b.resource.layer == 0 && b.getFrameCount() > 1)
            || (b.resource.getControllerType() == 2 && b
                .getFrameCount() > 2)) {
          movingList.addElement(b);
        }
        index++;
        // basis records each distinct resource in use; the optimize pass unregisters every
        // registered resource not in it.
        if (!basis.contains(b.resource)) {
          basis.addElement(b.resource);
        }
      } catch (IOException e) {
        System.err
            .println("WARNING: Can't load dynamic map item ("
                + e.getMessage() + ")");
      }
      if (facade != null) {
        // Reports the percentage before the item is counted: with 50 items the last call reports
        // 4900/50 = 98, and a later step sets 100.
        facade.setProgress((100 * i) / count);
      }
    }

    // Without requested drivers, every car-class controller found becomes a car in load order. A
    // map with none yields an empty array, and the check below passes.
    if (carRefs == null || carRefs.length == 0) {
      cars = new CarController[carList.size()];
      carList.copyInto(cars);
    }
    for (int i = 0; i < cars.length; i++) {
      if (cars[i] == null) {
        throw new IOException("No car in the map for driver " + i);
      }
    }

    movingItems = new ControllerContext[movingList.size()];
    movingList.copyInto(movingItems);

    if (optimize) {
      if (facade != null) {
        facade.setMessage(facade.localize("loading.optimize",
            "Optimization"));
        facade.setProgress(0);
      }
      DynamicResource[] resources = DynamicResource.getAll();
      for (int i = 0; i < resources.length; i++) {
        if (!basis.contains(resources[i])) {
          DynamicResource.unregister(resources[i]);
        }
        if (facade != null) {

          facade.setProgress((100 * i) / resources.length);
        }
      }

      if (facade != null) {
        facade.setProgress(100);
      }
    }

    // Runs whether or not optimization removed resources.
    DynamicResource.rebuildAll();

    for (int i = 0; i < ControllerList.size(); i++) {
      ControllerList list = ControllerList.get(i);
      list.setView(view);
    }

    // maxX is the map width divided by the scale; for example, width 2000 at scale 2.0 gives 1000.
    int maxX = MathUtil
        .toInt(SoundManager.getMapWidth(view.map)
            / SoundManager.getScale().doubleValue());
    int maxY = MathUtil
        .toInt(SoundManager.getMapHeight(view.map)
            / SoundManager.getScale().doubleValue());
    // Invisible walls just outside each edge of the map.
    Area area = new Area();
    area.addPoint(0, 0);
    area.addPoint(0, maxY + 200);
    // The vertical wall is maxY + 200 tall. With the -100 offset below it spans from -100 to maxY
    // + 100, so it overhangs both map corners by 100. The left wall sits at x 0 and the right one
    // at x maxX.
    DynamicResource boundResource = new DynamicResource(area, 1, maxY + 200,
        -1000, (maxY + 200) / 2);
    boundLeft = new ControllerContext(boundResource, false, false, this);
    boundLeft.setOffset(0.0, -100.0);
    boundResource = new DynamicResource(area, 1, maxY + 200, maxX + 1000,
        (maxY + 200) / 2);
    boundRight = new ControllerContext(boundResource, false, false, this);
    boundRight.setOffset(maxX, -100.0);

    // The horizontal walls use a separate outline maxX + 200 wide. Offset by -100, they cover x
    // from -100 to maxX + 100 at y 0 and y maxY.
    area = new Area();
    area.addPoint(0, 0);
    area.addPoint(maxX + 200, 0);
    boundResource = new DynamicResource(area, maxX + 200, 1, (maxX + 200) / 2,
        -1000);
    boundTop = new ControllerContext(boundResource, false, false, this);
    boundTop.setOffset(-100.0, 0.0);
    boundResource = new DynamicResource(area, maxX + 200, 1, (maxX + 200) / 2,
        maxY + 1000);
    boundBottom = new ControllerContext(boundResource, false, false, this);
    boundBottom.setOffset(-100.0, maxY);
    if (facade != null) {
      facade.setProgress(100);
      facade.setMessage(null);
    }

    // With preloading on, each frame of each kept item is selected and refreshed once, then the
    // item's original frame is restored.
    if (CareerStorage.isPreloading()) {
      if (facade != null) {
        facade.setProgress(0);
        facade.setMessage(facade.localize("loading.dynpreloading",
            "Loading object graphics"));
      }

      for (int i = 0; i < items.size(); i++) {
        ControllerContext b = getItem(i);
        for (int j = 0; j < b.getFrameCount(); j++) {
          short oldIndex = b.frame;
          b.setFrame(j);
          b.refresh();
          b.restoreFrame(oldIndex);
        }

        if (facade != null) {
          facade.setProgress(i * 100 / items.size());
        }
      }

      if (facade != null) {
        facade.setProgress(100);
        facade.setMessage(null);
      }
    }
  }

  public final int size() {
    return items.size();
  }

  public final ControllerContext getItem(int index) {
    return (ControllerContext) items.elementAt(index);
  }

  public final ControllerContext getAllItem(int index) {
    return (ControllerContext) allItems.elementAt(index);
  }

  /**
   * For each car, updates its collision state. Only a car whose priority is -1 is then pushed out
   * of overlapping items and the four walls.
   */
  public final void resolveCollisions(boolean refresh, Collision view) {
    synchronized (items) {
      if (cars == null) {
        return;
      }
      for (int i = 0; i < cars.length; i++) {
        CarController car = cars[i];
        ControllerContext binding = car.context;
        binding.updateCollision(view);
        if (binding.priority != -1) {
          continue;
        }
        for (int j = 0; j < items.size(); j++) {
          ControllerContext other = (ControllerContext) items
              .elementAt(j);
          if (other == binding) {
            continue;
          }
          // The scan for this car ends at the first item with priority 100 or more, whatever
          // follows it. Items below -1 are passed over.
          if (other.priority >= 100) {
            break;
          }
          if (other.priority < -1) {
            continue;
          }
          if (MathUtil.overlaps(binding, other)) {
            MathUtil.resolve(binding, other, view);
          }
        }

        if (MathUtil.overlaps(binding, boundBottom)) {
          MathUtil.resolve(binding, boundBottom, view);
        }
        if (MathUtil.overlaps(binding, boundLeft)) {
          MathUtil.resolve(binding, boundLeft, view);
        }
        if (MathUtil.overlaps(binding, boundTop)) {
          MathUtil.resolve(binding, boundTop, view);
        }
        if (MathUtil.overlaps(binding, boundRight)) {
          MathUtil.resolve(binding, boundRight, view);
        }
      }

      // refresh additionally reattaches the view to every animated item.
      if (refresh) {
        refreshMoving();
      }
    }
  }

  public final void refreshMoving() {
    for (int i = 0; i < movingItems.length; i++) {
      movingItems[i].attachView(view);
    }
  }

  /**
   * Refills items in load order from allItems, reattaching each controller with its load index and
   * updating it. This undoes any reordering made by moveItem.
   */
  public final void relinkItems() {
    synchronized (items) {
      for (int i = 0; i < items.size(); i++) {
        ControllerContext b = (ControllerContext) allItems.elementAt(i);
        Controller controller = b.controller;
        if (controller != null) {
          controller.attach(b, i);
          controller.update(this);
        }
        items.setElementAt(b, i);
      }
    }
  }

  public final void tickItems() {
    synchronized (items) {
      for (int i = 0; i < items.size(); i++) {
        ControllerContext item = (ControllerContext) items.elementAt(i);
        item.tick();
      }
    }
  }

  /**
   * origin is the load-order index into allItems. The new priority is set even when the item is
   * not in items, and then nothing is reordered.
   */
  public final void moveItem(int origin, int prio) {
    synchronized (items) {
      ControllerContext item = getAllItem(origin);
      int index = items.indexOf(item);
      item.setPriority(prio);

      if (index == -1) {
        return;
      }
      // Reinsert the item so that the list stays ordered by priority.
      items.removeElementAt(index);
      boolean done = false;
      // Inserts before the first item with a strictly higher priority, so the moved item follows
      // existing equal priorities: [0, 5, 10] with prio 5 gives [0, 5, new 5, 10].
      for (int i = 0; i < items.size(); i++) {
        ControllerContext binding = getItem(i);
        if (binding.priority > item.priority) {
          items.insertElementAt(item, i);
          done = true;
          break;
        }
      }

      if (!done) {
        items.addElement(item);
      }
    }
  }
}
