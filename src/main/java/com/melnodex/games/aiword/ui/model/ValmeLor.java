/*
 * Daily counts for two series, know and read, keyed by date strings. parse must run after the maps
 * are filled: it sorts each map's keys and builds a list with one entry per day from the first
 * date to the last, repeating the previous value on days that have no entry. The lookup, range and
 * count methods read only these lists, so before parse they see empty lists.
 */
package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.DateUtil;

public class ValmeLor extends ApiResult implements Serializable {
  public Map<String,Integer> know;
  public Map<String,Integer> read;
  public int time;

  public List<OneRecord> knowList = new ArrayList<>() ;
  public List<OneRecord> readList = new ArrayList<>() ;

  private OneRecord getOneRecord(String date,int value){
      OneRecord res= new OneRecord() ;
      res.date=date ;
      res.value =value ;
      return res;
  }
  /**
   * Keys are sorted as plain strings, so the order is chronological only when the date format
   * sorts lexically, such as zero-padded year-month-day. Example: keys d1 to 3 and d3 to 5, two
   * days apart, give d1=3, d2=3, d3=5.
   */
  private List<OneRecord>   insertDate(Map<String,Integer> record){
      List<OneRecord> res= new ArrayList<>();
      if(record ==null ||record.keySet().size() <=0){
          return   res;
      }

      Set<String> d=record.keySet() ;
      List<String> dd= new ArrayList<>() ;
      for(String c:d){
       dd.add(c) ;
      }
      // A single key produces one record with the raw key, skipping the parse and format steps.
      if(dd.size() ==1 ){
          OneRecord one =new OneRecord()  ;

          one.date =dd.get(0) ;
          one.value=record.get(one.date) ;
          res.add(one) ;
          return   res;
      }

      Collections.sort(dd, new Comparator<String>() {
          @Override
          public int compare(String o1, String o2) {
              return o1.compareTo(o2);
          }
      });

      List<Date>  list = new ArrayList<>() ;
      for(int i=0 ;i<dd.size() ;i++){
          String s=dd.get(i) ;
          list.add(DateUtil.parseDate(s)) ;
      }
      Date  temp =null ;
      int lastValue =0 ;
      for(int i=0 ;i <list.size() ;i++){
          Date   c= list.get(i) ;
          if(temp !=null){
              // fill the days between two entries with the previous entry's value
              temp.setTime(temp.getTime() +24*3600*1000) ;
              while(temp.before(c)){
                  OneRecord middle=getOneRecord(DateUtil.formatDate(temp), lastValue) ;
                  res.add(middle) ;
                  temp.setTime(temp.getTime() +24*3600*1000) ;
              }
          }
          res.add(getOneRecord(DateUtil.formatDate(c), record.get(dd.get(i))));
          // lastValue carries forward to fill the gap before the next entry.
          lastValue=record.get(dd.get(i)) ;
          temp =c ;
      }


      return res ;
  }
  public void parse(){
       knowList = insertDate(know) ;
       readList= insertDate(read) ;
  }
  /**
   * Linear search over the filled list; dates outside the range, or any date before parse, give 0.
   */
  public int getKnowCount(String date){
      if(knowList !=null){
          for(int i=0 ;i<knowList.size() ; i++){
              if(knowList.get(i).date.equals(date)){
                  return  knowList.get(i).value  ;
              }
          }
      }
      return 0  ;
  }

    /**
     * Returns the length of the longer list, that is the number of days the wider series covers,
     * not a count value.
     */
    public int getMaxCount() {
        if(knowList.size() >readList.size()){
            return knowList.size() ;
        }
        return  readList.size() ;
    }

    /**
     * Uses the last entry of each list, which is the latest date because insertDate adds entries
     * in order; with both lists empty it falls back to the current time.
     */
    public long getMaxDate() {

        long max=0  ;
        if(knowList.size() >0){
            long  k= DateUtil.parseDate(knowList.get(knowList.size()-1).date).getTime() ;
            if(k >0 ){
                max = k ;
            }
        }
        if(readList.size() >0){
            long  k= DateUtil.parseDate(readList.get(readList.size()-1).date).getTime() ;
            if(k >max ){
                max = k ;
            }
        }
        if(max ==0 ){
            return  new Date().getTime() ;
        }
        return max;
    }

    /**
     * Starting from the current time means empty lists return now. When neither list has more than
     * one day, the minimum moves back one day, leaving a 24-hour gap to getMaxDate.
     */
    public long getMinDate() {
        long min= new Date().getTime();
        if(knowList.size() >0){
            long  k= DateUtil.parseDate(knowList.get(0).date).getTime() ;
            if(k < min ){
                min = k ;
            }
        }

        if(readList.size() >0){
            long  k= DateUtil.parseDate(readList.get(0).date).getTime() ;
            if(k < min ){
                min = k ;
            }
        }
        if(getMaxCount() ==1) {
            min = (min - 24 * 3600 * 1000);

        }

        return min ;
    }

    public int getReadCount(String date) {
        if(readList !=null){
            for(int i=0 ;i<readList.size() ; i++){
                if(readList.get(i).date.equals(date)){
                    return  readList.get(i).value  ;
                }
            }
        }
        return 0  ;
    }
}
