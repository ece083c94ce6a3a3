/*
 * Serializable book model that holds sentences, practice questions and a list of unknown character
 * ids. addBaseUrl turns the relative cover and audio paths into full addresses under parentUrl +
 * "book/" + bid and passes the same base to every sentence and question. It then drops unknown ids
 * that HanziRepository cannot resolve, which also changes getUnknownCount.
 */
package com.melnodex.games.aiword.ui.model;

import android.text.TextUtils;

import app.hanzi.HanziRepository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureBook implements IBaseUrl, Serializable {
    public List<Ques> ques=new ArrayList<>(); //    练习
    public List<Sentence> sen;
    public List<Integer> unknow=new ArrayList<>();

    public String baseUrl;
    public String title;
    public String cover;
    public String audio;
    public String rtime;
    public String time;
    public String type;
    public long bid;
    public int count;
    public int step;
    public int cid;
    public boolean forFree =false ; //非会员免费试用
    public boolean favor; //是否被收藏过
    public  boolean isUpdateCount=false ;
    public boolean isVerify=false ;

    @Override
    public void addBaseUrl(String parentUrl) {

        if(!TextUtils.isEmpty(parentUrl)){
            baseUrl=parentUrl ;
            // Example: parentUrl "base/", bid 12 and cover "/c.png" give "base/book/12/c.png";
            // each call adds the prefix again, so call it once per object.
            cover=parentUrl+"book/"+bid+cover ;
            audio=parentUrl+"book/"+bid+audio ;

            if(sen !=null){
                for(Sentence s:sen){
                    s.addBaseUrl(parentUrl , bid,false ) ;
                }
            }

            if(ques !=null){
                for(Ques   q:ques){
                    q.addBaseUrl(parentUrl ,bid);
                }
            }
        }

        // Runs even when parentUrl is empty, so ids that cannot be resolved are removed either
        // way.
        filterNotExistsZi() ;
    }

    public void filter(int hzid){
        if(unknow  !=null){
            for(int j=0 ;j< unknow.size() ;j++){
                // get returns an Integer, which is unboxed and compared with hzid by value.
                if(unknow.get(j)==hzid){
                    unknow.remove(j);
                    break ;
                }
            }
        }
    }

    public void filterNotExistsZi(){
        if(unknow  !=null){
            for(int i=0 ;i< unknow.size() ;i++){
                int  hzId =unknow.get(i) ;
                if(HanziRepository.getHanziById(hzId) ==null){
                    filter(hzId) ;
                    // filter removes this entry and every later element shifts down by one, so
                    // stepping i back keeps the next id from being skipped.
                    i-- ;
                }
            }
        }
    }


    public int getUnknownCount(){
        if(unknow ==null){
            return 0 ;
        }
        return unknow.size();
    }

}
