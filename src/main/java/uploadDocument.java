import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;

public class uploadDocument {
    public static void upload(String filepath){
        try {
            Path path = Paths.get(filepath);
            byte[] binary = new byte[32000];//make a new byte and fill w/the document
            // Replaces the preallocated array, so the 32000 size never limits the file.
            binary = Files.readAllBytes(path);

            String doc_name = getName(filepath);
            String doc_type = getFileType(filepath);
            String doc_general_type; //will store if the document is an image file
            String doc_contents; //will store the words/paragraph in a file

            ArrayList<String> invalidTypes = populateInvalidTypes(); //files that don't contain words
            if (invalidTypes.contains(doc_type.toLowerCase()) == true){//if the filetype can't be read
                                                        //e.g., a .jpg, .png, .pdf
                doc_general_type = "document is an image file";
                doc_contents = doc_general_type;
            }
            else{//open the file and look through its contents
                String fileTxt = "";
                char[] buffer = new char[8192];
                try{//read the file
                    FileReader inputFile = new FileReader(filepath); //open file
                    BufferedReader in = new BufferedReader(inputFile); //read the file

                    int count = in.read(buffer); //read first block, line breaks included
                    while(count != -1){
                        fileTxt += new String(buffer, 0, count); //append block read to the String
                        count = in.read(buffer); //read next block
                    }
                    in.close();
                }
                catch(Exception e){
                    // On a read failure, whatever lines were read so far are still stored as the
                    // contents.
                    System.err.println("Problem reading content: " + e.getMessage());
                }
                doc_contents = fileTxt;
            }

            //let's now add to the database
            Connection connection = null; //Parameter to hold the Connection
            try{
                String connectionURL = "jdbc:mysql://127.0.0.1:3306/wpdb";
                PreparedStatement statement = null; //Parameter to hold the statement
                int updateQuery = 0; //Parameter to hold the update query result
                Class.forName("com.mysql.jdbc.Driver").newInstance();

                // The account comes from the settings wpdb.user and wpdb.password: root with no password by default.
                connection = DriverManager.getConnection(connectionURL, System.getProperty("wpdb.user", "root"),
                                                         System.getProperty("wpdb.password", ""));

                // The raw bytes go into doc_data and the joined text into doc_contents.
                String QueryString = "INSERT INTO data_table (doc_name, doc_type, doc_data, doc_contents) " +
                                     "VALUES (?, ?, ?, ?);";
                statement = connection.prepareStatement(QueryString);
                statement.setString(1, doc_name);
                statement.setString(2, doc_type);
                statement.setBytes(3, binary);
                statement.setString(4, doc_contents);
                updateQuery = statement.executeUpdate(); /*This method allows using either SQL data manipulation
                                                                    language (DML) statements such as insert, update, or delete
                                                                    and statements that do not return anything such as data
                                                                    definition language (DDL) instructions.*/
                connection.close();
            }
            catch (Exception e){
                // Driver, connection and insert failures all end here, and the row is not written.
                System.out.println("Unable to connect to the database: " + e.getMessage());
                try{
                    if (connection != null) connection.close(); //closes the statement too
                }
                catch(Exception closeError){}
            }
        }
        catch (IOException ioe){
            System.out.println("Trouble reading from the file: " + ioe.getMessage());
        }
    }

    public static String getName(String filepath){
        int start = 0;
        int end = 0;
        start = Math.max(filepath.lastIndexOf("\\"), filepath.lastIndexOf("/"));
        end = filepath.lastIndexOf(".");
        if (end <= start){//no dot in the file's own name
            end = filepath.length();
        }
        // For "C:\docs\a.txt" or "/docs/a.txt" this gives "a".
        String nameOfFile = filepath.substring(start+1, end);
        return nameOfFile;
    }

    public static String getFileType(String filepath){
        int end = filepath.lastIndexOf(".");
        if (end <= Math.max(filepath.lastIndexOf("\\"), filepath.lastIndexOf("/"))){//no dot in the file's own name
            return "";
        }
        // Keeps the dot, e.g. ".txt", to match the entries in populateInvalidTypes.
        String fileType = filepath.substring(end);
        return fileType;

    }

    /**
     * A fresh list is built on every call.
     */
    public static ArrayList<String> populateInvalidTypes(){
        ArrayList<String> invalid = new ArrayList<>();
        invalid.add(".png");
        invalid.add(".jpg");
        invalid.add(".pdf");
        invalid.add(".jpeg");
        return invalid;
    }
}
