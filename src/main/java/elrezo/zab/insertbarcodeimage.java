/*
 * Generates Code 128 barcode PNG images and stores their bytes in database columns, or loads
 * existing image files from a directory into item rows. getResult picks one of three insert
 * methods from the tag. The multiple and single methods render each barcode to a temporary PNG
 * under zabConf.barcodeDirPath, stream that file into an UPDATE, then delete it. setData must run
 * before getResult, because every path reads the connection, session value or parameters held by
 * zabinfo. Failures are reported through zabinfo's "message" parameter, and each insert method
 * returns an empty string when it returns.
 */
package elrezo.zab;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.code128.Code128Bean;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;

public class insertbarcodeimage implements zabInterface
{
	public zabInfo zabinfo 			= null;
	public zabFields field 			= null;
	public zabForm form 			= null;
	/**
	 * Session attribute "id" cached by setData; barcodeInsert splices it into the lookup
	 * expression that yields the image directory.
	 */
	public String id				= null;
	String[] sa 					= null;
	String sql						= "";
	String s						= "";
	String[] result 				= null;
	String[][] resultrow			= null;
	String[] datarow				= null;
	final static char DQUOTE 		= '\"'; 
	
	/**
	 * Must be called before getResult, since both the connection used by every insert and the
	 * cached id come from here.
	 */
	public void setData(zabInfo zabinfo)
	{
		this.zabinfo = zabinfo;		
		id = (String)zabinfo.ses.getAttribute("id");
	}
	public void setForm(zabForm form)
	{
		this.form = form;
	}
	public void setField(zabFields field)
	{
		this.field = field;
	}

	/**
	 * Dispatches on a.c0: 'm' goes to the range insert, 's' to the single insert and 'b' to the
	 * directory import. The Argument built with '{' and '}' supplies the comma-separated text
	 * handed to the first two. Any other character does nothing and yields an empty string.
	 */
	public String getResult(String tag)
	{
		Argument a = new Argument(tag);
		Argument a1 = new Argument(tag,'{','}');
		switch (a.c0)
		{
			case 'm':return multiplebarcodeInsert(a1.arg);
			case 's':return singlebarcodeInsert(a1.arg);
			case 'b':return barcodeInsert();
			default  : return "";
		}
	}
	
	/**
	 * Binds each params entry as a string, in order, to placeholders 1, 2, …, then collects column
	 * 1 of every row. It returns null both on an SQLException (after setting "message") and when
	 * no rows match, so callers treat either case as nothing to do.
	 */
	private String[] getColumnValues(String query, String... params)
	{
		Vector<String> values = new Vector<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = zabinfo.con.prepareStatement(query);
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			// Rows past the first 10000 are dropped silently, so a single call processes at most
			// that many barcodes.
			ps.setMaxRows(10000);
			rs = ps.executeQuery();
			while (rs.next())
				values.add(rs.getString(1));
		} catch (SQLException esql) {
			zabinfo.setParameter("message", esql.getMessage());
			return null;
		} finally {
			try {
				if (rs != null) rs.close();
				if (ps != null) ps.close();
			} catch (SQLException esql) {}
		}
		// An empty result becomes null rather than a zero-length array, which the callers' null
		// checks depend on.
		return values.isEmpty() ? null : values.toArray(new String[0]);
	}
	
	/**
	 * Returns whatever zabinfo.fields holds under zabinfo.currentForm, cast to Vector, or null
	 * when that entry is null.
	 */
	public Vector getVector()
	{
		Vector v = null;
		if(zabinfo.fields.get(zabinfo.currentForm) != null)
	    	v = (Vector)zabinfo.fields.get(zabinfo.currentForm);
		
		return v;
	}
	/**
	 * Imports every gif, png or bmp file in the looked-up directory into caitem.xbarcode. The row
	 * is matched by an xitem equal to the file name up to its first dot. If the path is not a
	 * directory, nothing is touched.
	 */
	public String barcodeInsert()
	{
		String imgPath 	 = zabinfo.getLookupValue("imdef.xlocation(zid='"+id+"')").toString();
		  
		File dir = new File(imgPath);
		final String[] EXTENSIONS = new String[]{
		        "gif", "png", "bmp"
		    };
		FilenameFilter IMAGE_FILTER = new FilenameFilter() {
			 
		    public boolean accept(File dir, String name) {
		        for (final String ext : EXTENSIONS) {
		            // The suffix test is case-sensitive, so "A1.PNG" is not picked up while
		            // "A1.png" is.
		            if (name.endsWith("." + ext)) {
		                return (true);
		            }
		        }
		        return (false);
		    }
		};
		
		if (dir.isDirectory()) { // make sure it's a directory
			
            BufferedImage img 		= null;
            String imgName			= "";
            File f 					= null;
            PreparedStatement pstmt = null;
        	FileInputStream fis 	= null;
        	String sql				= "";
        	
            for (final File f1 : dir.listFiles(IMAGE_FILTER)) {
                try {
                    // An unreadable file makes ImageIO.read throw IOException, which skips this
                    // file's update and records the message.
                    img 		= ImageIO.read(f1);
                    imgName 	= f1.getName();
                    // Cuts at the first dot, so "A100.png" updates item "A100" and "A1.v2.png"
                    // updates item "A1". A name with no dot is excluded by the filter, so indexOf
                    // never returns -1 here.
                    imgName 	= imgName.substring(0, imgName.indexOf("."));
                    f			= new File(dir.getPath()+File.separator+f1.getName());	
    				
    				fis = new FileInputStream(f);
	        		int len = (int)f.length();	
	        		sql = "update caitem set xbarcode=? where xitem=?";
	        		pstmt = zabinfo.con.prepareStatement(sql);
	        		// The stream length is the file size cast to int, and the driver reads that
	        		// many bytes from fis into xbarcode.
	        		pstmt.setBinaryStream(1, fis, len);
	        		pstmt.setString(2, imgName);
	        		pstmt.executeUpdate();
			
                } catch (IOException e) {
                    System.err.println("io "+e.getMessage());
                    zabinfo.setParameter("message", e.getMessage());
                } catch (Exception e) {
                   System.err.println(e.getMessage());
                   zabinfo.setParameter("message", e.getMessage());
                } finally {
					try {
						if (pstmt != null) {
							pstmt.close();
						}
						if (fis != null) {
							fis.close();
						}
					}catch (SQLException esql) {
						zabinfo.setParameter("message", esql.getMessage());
					} catch (IOException e) {
						System.err.println("io "+e.getMessage());
			        } 	
                }
            }
            
            
        }			
		return "";	
		
	}
	
	/**
	 * Expects a tag of the form "screen,fromName,toName". The two names are resolved through
	 * zabinfo.get into key bounds, and the screen chooses which table's keys are rendered and
	 * updated. Each key becomes both the barcode content and the row the PNG bytes are written
	 * back to.
	 */
	public String multiplebarcodeInsert(String tag)
	{
		
		String imgPath		= zabConf.barcodeDirPath;
		File filedir		= new File(imgPath);
		// mkdir creates only the last path level, so the parent of the barcode directory must
		// already exist.
		if(!filedir.exists())
			filedir.mkdir();
		
		String[] sa 		= zabTools.parse(tag,",");
		String[] result		= null;
		String screen		= sa[0];
		String ftrn			= zabinfo.get(sa[1]);
		String ttrn			= zabinfo.get(sa[2]);
 
        
		String barcodeString = "";
		String fileName 	 = "";
		Code128Bean barcode128Bean 	= null;
		// Resolution handed to BitmapCanvasProvider; together with the module width it sets the
		// pixel size of each PNG.
		int dpi								 = 2048;
		File outputFile		= null;
		
		File dir = null;
		final String[] EXTENSIONS = new String[]{
		        "gif", "png", "bmp"
		    };
		
		int len				= 0;
		String sql			= "";
		PreparedStatement pstmt = null;
		FileInputStream fis 	= null;
		File f 					= null;
		OutputStream out		= null;
		
		if(screen.equals("cabarcodeprintheader"))
		{
			// Only detail rows inside the inclusive BETWEEN range and with xpricerow greater than
			// zero get a barcode.
			sql = "select xbarcodenum from cabarcodeprintdetail where xbarprintno between ? and ? and xpricerow>0";
			result = getColumnValues(sql, ftrn, ttrn);
			
			if(result == null)
				return "";
			
			for(int i=0;i<result.length;i++)
			{
				barcodeString = result[i];
		    	// The directory path is concatenated with no separator added, so it must end in
		    	// one: "bc/" with key "X1" gives "bc/X1.png".
		    	fileName 	= imgPath+barcodeString+".png";
		        
		        barcode128Bean = new Code128Bean();
		        barcode128Bean.setCodeset(7);
		        // Module width and bar height are in millimetres, the unit barcode4j uses for
		        // these setters.
		        barcode128Bean.setModuleWidth(0.265);
		        barcode128Bean.setBarHeight(8);
		        // With no quiet zone and no human-readable text, the image holds only the bars.
		        barcode128Bean.doQuietZone(false);
		        
		        barcode128Bean.setMsgPosition(HumanReadablePlacement.HRP_NONE);
		        
		        outputFile 		= new File(fileName);
		        try {
		            // Open output file
		            out = new FileOutputStream(outputFile);
		            // Set up the canvas provider for monochrome PNG output 
		            BitmapCanvasProvider canvas = new BitmapCanvasProvider(
		                out, "image/x-png", dpi, BufferedImage.TYPE_BYTE_BINARY, false, 0);
		           
		            // Generate the barcode
		            barcode128Bean.generateBarcode(canvas, barcodeString);
		            
		            // Signal end of generation
		            canvas.finish();
		        }catch(FileNotFoundException fe)
		        {
		        	zabinfo.setParameter("message", fe.getMessage());
		        	// Skips the database step for this key only; the finally block still closes
		        	// the stream, and later keys are still processed.
		        	continue;
		        }catch(IOException fe)
		        {
		        	zabinfo.setParameter("message", fe.getMessage());
		        	continue;
		        }
		        finally {
					try {
						if (out != null) out.close();
					}catch(IOException ie) {}
		        } 
		        dir				= new File(imgPath);
				
				try {
					f 			= new File(fileName);
					fis 		= new FileInputStream(f);
					// The length comes from outputFile, which names the same path as f, so it
					// matches the PNG just written and closed.
					len 		= (int)outputFile.length();

					sql = "update cabarcodeprintdetail set xbarcode=? where xbarcodenum=?";
					pstmt 		= zabinfo.con.prepareStatement(sql);
					pstmt.setBinaryStream(1, fis, len);
					pstmt.setString(2, barcodeString);
					pstmt.executeUpdate();
					
				} catch(IOException io) {
					System.err.println("io "+io.getMessage());
					zabinfo.setParameter("message", io.getMessage());
				}catch(Exception ex)
		    	{
		    		System.err.println(ex.getMessage());
		    		zabinfo.setParameter("message", ex.getMessage());
		        }
		        finally {
		        	try {
						if (pstmt != null) {
							pstmt.close();
						}
						if (fis != null) {
							fis.close();
						}
						// The temporary PNG is removed once its bytes have been sent, so the
						// barcode directory only holds files during a run.
						f.delete();
					}catch (SQLException esql) {
						zabinfo.setParameter("message", esql.getMessage());
					} catch (IOException e) {
						System.err.println("io "+e.getMessage());
			        }		  
		        }
			}
		}else if(screen.equals("caserialbarcodeprint"))
		{
			// An empty lower bound means no range: every serial still lacking a barcode is
			// rendered, up to the 10000-row cap.
			if(ftrn.equals(""))
			{
				sql = "select xserialnum from imserialmgn where xbarcode is null";
				result = getColumnValues(sql);
			}
			else
			{
				sql = "select xserialnum from imserialmgn where xserialnum between ? and ? and xbarcode is null";
				result = getColumnValues(sql, ftrn, ttrn);
			}
			
			if(result == null)
				return "";
			
			for(int i=0;i<result.length;i++)
			{
				barcodeString = result[i];
		    	fileName 	= imgPath+barcodeString+".png";
		        
		        barcode128Bean = new Code128Bean();
		        barcode128Bean.setCodeset(7);
		        barcode128Bean.setModuleWidth(0.265);
		        barcode128Bean.setBarHeight(8);
		        barcode128Bean.doQuietZone(false);
		        
		        barcode128Bean.setMsgPosition(HumanReadablePlacement.HRP_NONE);
		        
		        
		        outputFile 		= new File(fileName);
		        try {
		            // Open output file
		            out = new FileOutputStream(outputFile);
		            // Set up the canvas provider for monochrome PNG output 
		            BitmapCanvasProvider canvas = new BitmapCanvasProvider(
		                out, "image/x-png", dpi, BufferedImage.TYPE_BYTE_BINARY, false, 0);
		           
		            // Generate the barcode
		            barcode128Bean.generateBarcode(canvas, barcodeString);
		            
		            // Signal end of generation
		            canvas.finish();
		        }catch(FileNotFoundException fe)
		        {
		        	zabinfo.setParameter("message", fe.getMessage());
		        	continue;
		        }catch(IOException fe)
		        {
		        	zabinfo.setParameter("message", fe.getMessage());
		        	continue;
		        }
		        finally {
					try {
						if (out != null) out.close();
					}catch(IOException ie) {}
		        } 
		        dir				= new File(imgPath);
				
				try {
					f 			= new File(fileName);
					fis 		= new FileInputStream(f);
					len 		= (int)outputFile.length();

					sql = "update imserialmgn set xbarcode=? where xserialnum=?";
					pstmt 		= zabinfo.con.prepareStatement(sql);
					pstmt.setBinaryStream(1, fis, len);
					pstmt.setString(2, barcodeString);
					pstmt.executeUpdate();
					
				} catch(IOException io) {
					System.err.println("io "+io.getMessage());
					zabinfo.setParameter("message", io.getMessage());
				}catch(Exception ex)
		    	{
		    		System.err.println(ex.getMessage());
		    		zabinfo.setParameter("message", ex.getMessage());
		        }
		        finally {
		        	try {
						if (pstmt != null) {
							pstmt.close();
						}
						if (fis != null) {
							fis.close();
						}
						f.delete();
					}catch (SQLException esql) {
						zabinfo.setParameter("message", esql.getMessage());
					} catch (IOException e) {
						System.err.println("io "+e.getMessage());
			        }		  
		        }
			}
			
		}else
		{
			// Any screen name other than the two above falls here and treats the bounds as caitem
			// item codes. Rows that already have xbarcode are skipped, so re-running the same
			// range only fills the gaps.
			sql = "select xitem from caitem where xitem between ? and ? and xbarcode is null";
			result = getColumnValues(sql, ftrn, ttrn);
			
			if(result == null)
				return "";
			
			for(int i=0;i<result.length;i++)
			{
				barcodeString = result[i];
		    	fileName 	= imgPath+barcodeString+".png";
		        
		        barcode128Bean = new Code128Bean();
		        barcode128Bean.setCodeset(7);
		        barcode128Bean.setModuleWidth(0.265);
		        barcode128Bean.setBarHeight(8);
		        barcode128Bean.doQuietZone(false);
		        
		        barcode128Bean.setMsgPosition(HumanReadablePlacement.HRP_NONE);
		        
		        
		        outputFile 		= new File(fileName);
		        try {
		            // Open output file
		            out = new FileOutputStream(outputFile);
		            // Set up the canvas provider for monochrome PNG output 
		            BitmapCanvasProvider canvas = new BitmapCanvasProvider(
		                out, "image/x-png", dpi, BufferedImage.TYPE_BYTE_BINARY, false, 0);
		           
		            // Generate the barcode
		            barcode128Bean.generateBarcode(canvas, barcodeString);
		            
		            // Signal end of generation
		            canvas.finish();
		        }catch(FileNotFoundException fe)
		        {
		        	zabinfo.setParameter("message", fe.getMessage());
		        	continue;
		        }catch(IOException fe)
		        {
		        	zabinfo.setParameter("message", fe.getMessage());
		        	continue;
		        }
		        finally {
					try {
						if (out != null) out.close();
					}catch(IOException ie) {}
		        } 
		        dir				= new File(imgPath);
				
				try {
					f 			= new File(fileName);
					fis 		= new FileInputStream(f);
					len 		= (int)outputFile.length();

					sql = "update caitem set xbarcode=? where xitem=?";
					pstmt 		= zabinfo.con.prepareStatement(sql);
					pstmt.setBinaryStream(1, fis, len);
					pstmt.setString(2, barcodeString);
					pstmt.executeUpdate();
					
				} catch(IOException io) {
					System.err.println("io "+io.getMessage());
					zabinfo.setParameter("message", io.getMessage());
				}catch(Exception ex)
		    	{
		    		System.err.println(ex.getMessage());
		    		zabinfo.setParameter("message", ex.getMessage());
		        }
		        finally {
		        	try {
						if (pstmt != null) {
							pstmt.close();
						}
						if (fis != null) {
							fis.close();
						}
						f.delete();
					}catch (SQLException esql) {
						zabinfo.setParameter("message", esql.getMessage());
					} catch (IOException e) {
						System.err.println("io "+e.getMessage());
			        }		  
		        }
			}
		}
		
		return "";	
		
	}
	
	/**
	 * Expects "screen,valueName". The value fetched through zabinfo.get is both the encoded text
	 * and the key of the row to update. For example, "caitem,item" encodes the value of "item" and
	 * writes it to the caitem row with that xitem.
	 */
	public String singlebarcodeInsert(String tag)
	{
		String[] sa 		= zabTools.parse(tag,",");
		String screen		= sa[0];
		String barcodeString	= zabinfo.get(sa[1]);
 
		String imgPath		= zabConf.barcodeDirPath;
		File filedir		= new File(imgPath);
		
		if(!filedir.exists())
			filedir.mkdir();
		
    	String fileName 	= imgPath+barcodeString+".png";
        
        Code128Bean barcode128Bean = new Code128Bean();
        barcode128Bean.setCodeset(7);
        int dpi					  = 2048;
		File dir				  = null;
		int len					  = 0;
		String sql				  = "";
		PreparedStatement pstmt   = null;
		FileInputStream fis 	  = null;
		File f 					  = null;
        
        // The screen picks the target: "caitem" updates caitem by xitem, "opcrnheader" updates
        // opcrnheader by xcrnnum, and "oppos" updates opdoheader by xdornum. Any other screen
        // leaves sql empty, but the PNG is still generated before prepareStatement receives that
        // empty text.
        if(screen.equals("caitem"))
		{
			sql = "update caitem set xbarcode=? where xitem=?";
		}else if(screen.equals("opcrnheader"))
		{
			sql = "update opcrnheader set xbarcode=? where xcrnnum=?";
		}else if(screen.equals("oppos"))
		{
			sql = "update opdoheader set xbarcode=? where xdornum=?";
		}
        
        barcode128Bean.setModuleWidth(0.265);
        barcode128Bean.setBarHeight(8);
        barcode128Bean.doQuietZone(false);
        
        barcode128Bean.setMsgPosition(HumanReadablePlacement.HRP_NONE);
        
        File outputFile 		= new File(fileName);
        OutputStream out		= null;
        try {
            // Open output file
            out = new FileOutputStream(outputFile);
            // Set up the canvas provider for monochrome PNG output 
            BitmapCanvasProvider canvas = new BitmapCanvasProvider(
                out, "image/x-png", dpi, BufferedImage.TYPE_BYTE_BINARY, false, 0);
           
            // Generate the barcode
            barcode128Bean.generateBarcode(canvas, barcodeString);
            
            // Signal end of generation
            canvas.finish();
        }catch(FileNotFoundException fe)
        {
        	zabinfo.setParameter("message", fe.getMessage());
        	// Returns before any database work; the finally block below still closes the output
        	// stream.
        	return "";
        }catch(IOException fe)
        {
        	zabinfo.setParameter("message", fe.getMessage());
        	return "";
        }
        finally {
			try {
				if (out != null) out.close();
			}catch(IOException ie) {}
        } 
        dir				= new File(imgPath);
		
		try {
			f 			= new File(fileName);
			fis 		= new FileInputStream(f);
			len 		= (int)outputFile.length();

			pstmt 		= zabinfo.con.prepareStatement(sql);
			pstmt.setBinaryStream(1, fis, len);
			pstmt.setString(2, barcodeString);
			pstmt.executeUpdate();
			
		} catch(IOException io) {
			System.err.println("io "+io.getMessage());
			zabinfo.setParameter("message", io.getMessage());
			// Returning here still runs the finally block, so the statement and stream are closed
			// and the PNG is deleted.
			return "";
		}catch(Exception ex)
    	{
    		System.err.println(ex.getMessage());
    		zabinfo.setParameter("message", ex.getMessage());
    		return "";
        }
        finally {
        	try {
				if (pstmt != null) {
					pstmt.close();
				}
				if (fis != null) {
					fis.close();
				}
				// The file is deleted whether or not the update succeeded, so a failed insert
				// leaves nothing behind to retry from.
				f.delete();
			}catch (SQLException esql) {
				zabinfo.setParameter("message", esql.getMessage());
			} catch (IOException e) {
				System.err.println("io "+e.getMessage());
	        }		  
        }		
		return "";	
	}

}
