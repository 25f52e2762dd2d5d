/*
 * Orders WTRRestaurant objects with ids 100 and 706 first. After those come restaurants open at
 * the given date, ahead of closed ones, and then the rest by distance from the given coordinates,
 * nearest first. Both arguments are cast, so any other type throws ClassCastException.
 */
package com.alvero.utility;

import com.alvero.waitrmenumodel.WTRRestaurant;

import java.util.Comparator;
import java.util.Date;

public final class RestaurantDistanceComparator
  implements Comparator
{
  private double latitude;
  private double longitude;
  private Date date;
  
  public RestaurantDistanceComparator(double latitude, double longitude, Date date)
  {
    this.latitude = latitude;
    this.longitude = longitude;
    this.date = date;
  }
  
  @Override
  public final int compare(Object o1, Object o2)
  {
    WTRRestaurant objectOne = (WTRRestaurant)o1;
    WTRRestaurant objectTwo = (WTRRestaurant)o2;
    

    // The same id counts as equal, whatever the distance or opening state.
    if (objectOne.id == objectTwo.id) {
      return 0;
    }
    
    // restaurants 100 and 706 always sort first, 100 before 706
    if ((objectOne.id == 100L) && (objectTwo.id == 706L)) {
      return -1;
    }
    if ((objectOne.id == 706L) && (objectTwo.id == 100L)) {
      return 1;
    }
    

    // At most one of the ids can be 100 here, because equal ids have already returned.
    if (((objectOne.id == 100L) && (objectTwo.id != 706L)) || ((objectTwo.id == 100L) && (objectOne.id != 706L)))
    {
      if (objectOne.id == 100L) {
        return -1;
      }
      return 1;
    }
    
    if (((objectOne.id == 706L) && (objectTwo.id != 100L)) || ((objectTwo.id == 706L) && (objectOne.id != 100L)))
    {
      if (objectOne.id == 706L) {
        return -1;
      }
      return 1;
    }
    
    // Miles times 1000, truncated to int: 1.2341 and 1.2348 miles both give 1234 and tie.
    int latitudeMeters1 = (int)(objectOne.getDistanceMilesFrom((float)latitude, (float)longitude) * 1000.0F);
    int latitudeMeters2 = (int)(objectTwo.getDistanceMilesFrom((float)latitude, (float)longitude) * 1000.0F);
    

    boolean open1 = objectOne.isOpenAt(date);
    boolean open2 = objectTwo.isOpenAt(date);
    
    if ((open1 == open2) && (latitudeMeters1 == latitudeMeters2)) {
      return 0;
    }
    
    if (open1 == open2) {
      if (latitudeMeters1 < latitudeMeters2) {
        return -1;
      }
      return 1;
    }
    if (open1) {
      return -1;
    }
    return 1;
  }
}
