/*
 * Plain holder for one UserTable row: the name, which UserTable uses as its lookup key, and pwd.
 */
package app.store.model;

public class UserModel extends BaseModel {
    private String name;
    private String pwd;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
