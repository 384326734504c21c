/*
 * Signs a staff note with a freshly generated DSA key and checks that signature later, keeping the
 * public key, the signed bytes and the signature as three files under d:\. signature() builds the
 * message from four form fields and writes publickey.txt, data.txt and signature.txt through
 * createFile. verify() reads them back through parseFile and rebuilds the public key. On success
 * it copies the stored text into the xnote field. getResult runs both under a lock on the class,
 * because both work on the same files.
 */
package elrezo.zab;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class pkiprocess implements zabInterface
{
public zabInfo zabinfo=null;
public zabFields field=null;
public zabForm form=null;
public String id=null;

String sa[]=null;
String sql=null,s=null;
String datarow[]=null;
String resultrow[][]=null,result[]=null;


static final char DQUOTE='\"';

public void setData(zabInfo zabinfo)
{
  this.zabinfo=zabinfo;
  id=(String)zabinfo.ses.getAttribute("id");
}

public void setForm(zabForm form)
{this.form=form;}

public void setField(zabFields field)
{this.field=field;}

public String getResult(String arg)
{
Argument a1=new Argument(arg);
new Argument(arg,'{','}');
synchronized(pkiprocess.class)
{
switch(a1.c0)
{
case 's':
    return signature();
case 'v':
    return verify();
default:
return "";
}
}
}

public String signature()
{
    KeyPair pair = null;
    PrivateKey prvkey=null;

    byte[] bytesign=null;

  String msg="";
  String staffid=zabDisplay.getField("xstaff",form.objects).value;
  String name=zabDisplay.getField("xname",form.objects).value;
  String note=zabDisplay.getField("xnote",form.objects).value;
  String rem=zabDisplay.getField("xrem",form.objects).value;

  // verify reads back data.txt rather than rebuilding this text, so this layout only affects what
  // is signed and later shown in xnote.
  msg="ID: "+staffid+",\n";
  msg+="Name: "+name+",\n";
  msg+="Detail: "+note+",\n\r";
  msg+="Remarks: "+rem;

  KeyPairGenerator keyPairGen = null;
try {
    keyPairGen = KeyPairGenerator.getInstance("DSA");
} catch (NoSuchAlgorithmException e1) { e1.printStackTrace(); }
  // A new 2048-bit key pair is made on each call, so each signing replaces publickey.txt together
  // with the data and signature files.
  keyPairGen.initialize(2048);
  pair = keyPairGen.generateKeyPair();

    System.err.println("Public Key:");
    System.err.println(pair.getPublic());
    System.err.println("");

    PrivateKey privKey = pair.getPrivate();
      byte[] pubKeyEnc = pair.getPublic().getEncoded();

      // getEncoded on a public key gives the X.509 SubjectPublicKeyInfo form, which is what
      // verify's X509EncodedKeySpec expects.
      createFile("publickey.txt", pubKeyEnc);

 Signature sign = null;
try {
    sign = Signature.getInstance("SHA256withDSA");
} catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
try {
    sign.initSign(privKey);
} catch (InvalidKeyException e) { e.printStackTrace(); }
      // getBytes() uses the platform default charset, and these exact bytes are both written to
      // data.txt and fed to the signature.
      byte[] bytes = msg.getBytes();
      // Files are written in the order public key, data, signature, and createFile throws on a
      // write error. A failure partway leaves the earlier files already replaced.
      createFile("data.txt", bytes);
try {
    sign.update(bytes);
} catch (SignatureException e) { e.printStackTrace(); }
      byte[] signature = null;
  try {
      signature = sign.sign();
  } catch (SignatureException e) { e.printStackTrace(); }

      createFile("signature.txt", signature);

   // Nothing is shown to the user; the outcome exists only in the three files.
   return "";
}

  /**
   * Writes content to d:\ plus fileName, replacing any existing file. try-with-resources closes
   * the stream, and any failure is logged and rethrown as IllegalStateException carrying the
   * original cause.
   */
  public static void createFile(String fileName,byte[] content)
{
    try {
        String path = "d:\\"+fileName;
        try (FileOutputStream out=new FileOutputStream(path)) {
        out.write(content);
        }
       } catch(Exception ex){System.err.println("WriteError:"+ex.getMessage());throw new IllegalStateException("WriteError:"+ex.getMessage(),ex);}
 }

public String verify()
{


    KeyPairGenerator keyPairGen = null;
try {
    keyPairGen = KeyPairGenerator.getInstance("DSA");
} catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
  keyPairGen.initialize(2048);
  KeyPair pair = keyPairGen.generateKeyPair();
    // The key is rebuilt only from the X.509 bytes that signature() stored in publickey.txt.
    X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(parseFile("publickey.txt"));
    KeyFactory keyFactory = null;
try {
    keyFactory = KeyFactory.getInstance("DSA");
} catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
    PublicKey pubKey = null;
try {
    pubKey = keyFactory.generatePublic(pubKeySpec);
} catch (InvalidKeySpecException e) { e.printStackTrace(); }
    PrivateKey privKey = pair.getPrivate();
Signature sign = null;
try {
    sign = Signature.getInstance("SHA256withDSA");
} catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
try {
    sign.initVerify(pubKey);
} catch (InvalidKeyException e1) { e1.printStackTrace(); }
try
{
    System.err.println(parseFile("data.txt").toString());
    // The bytes checked are the raw contents of data.txt, the same bytes that signature() signed.
    sign.update(parseFile("data.txt"));
} catch (SignatureException e) { e.printStackTrace(); }
      boolean bool=false;
try {
    bool = sign.verify(parseFile("signature.txt"));
} catch (SignatureException e) { e.printStackTrace(); }

      // On success the file is read again as text through ParseFile so the verified note appears
      // in xnote; on failure xnote is cleared.
      if(bool==true)
      {
        String data="";
        ParseFile file=new ParseFile("d:\\data.txt",0);
        String text=file.readAll();
        file.close();
        if(text!=null)
        {data+=text;}
        zabinfo.setFieldValue("xnote",data,form.objects);
       return zabExec.getPrint("Document Verified Successfully");
      }
      else
      {
          zabinfo.setFieldValue("xnote","",form.objects);return "<p><font size=+2 color=\"Blue\"><strong>Document Verification Failed</strong></font><p>";
      }
}

/**
 * Reads the whole file under d:\. On any exception the error is swallowed, and the preallocated
 * 100000-byte array is returned in place of the file contents.
 */
public static byte[] parseFile(String fileName){
    fileName="d:\\"+fileName;
    byte[] text=new byte[100000];
    try{
    Path path=Paths.get(fileName);
    text=Files.readAllBytes(path);
    }catch(Exception e){}
    return text;
}
}
