/*
 * Parcelable holder for a package name, a package label and a date string, so the three values can
 * be passed in a Parcel, for example through a binder interface or intent extras.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.os.Parcel;
import android.os.Parcelable;

public class CalbeLiaGeliPkgItem  implements Parcelable {
	   private String pkgname;
	   private String pkglabel;

       public CalbeLiaGeliPkgItem()
   	   {

   	   }

   	   /**
   	    * Used by CREATOR to rebuild an item, reading the fields in the order writeToParcel wrote
   	    * them.
   	    */
   	   private CalbeLiaGeliPkgItem (Parcel in) {
   		   	 readFromParcel(in);

   	   }

   	   public String getPkgName()
   	   {
   		   	  return pkgname;
   	   }

   	   public void setPkgName(String pgName)
   	   {
   		    this.pkgname = pgName;
   	   }

   	   public String getPkgLabel()
   	   {
   		   return pkglabel;
   	   }

   	   public void setPkgLabel(String pgLabel)
   	   {
   		   this.pkglabel = pgLabel;
   	   }

   	   private String date;
   	   public void setDate(String date) {
           this.date = date;
       }

       public String getDate() {
           return date;
       }

   	   @Override
   	   public int describeContents() {
   		   return 0;
   	   }

   	   @Override
   	   public String toString() {

   		  // The date is left out of this text.
   		  return "PkgName = " + pkgname + ";" + "PkgLabel = " + pkglabel; 

   	   } 
   	
   	   public static final Creator<CalbeLiaGeliPkgItem> CREATOR = new Creator<CalbeLiaGeliPkgItem>() {
          public CalbeLiaGeliPkgItem createFromParcel(Parcel in) {
              return new CalbeLiaGeliPkgItem(in);
          }

          public CalbeLiaGeliPkgItem[] newArray(int size) {
             return new CalbeLiaGeliPkgItem[size];
          }
   	   };

   	   /**
   	    * Writes the name, the label and the date in that order. readFromParcel must read them in
   	    * the same order, because strings in a Parcel carry no field names.
   	    */
   	   @Override
   	   public void writeToParcel(Parcel out, int flags) {
   		      
   		      out.writeString(getPkgName());
   		      out.writeString(getPkgLabel());         
              out.writeString(getDate());
   	   }
   	   
         public void readFromParcel(Parcel in)
         {
		     setPkgName(in.readString());
             setPkgLabel(in.readString());
             setDate(in.readString());
         }

}
