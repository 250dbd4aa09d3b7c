/*
 * Static helpers for a Swing tree that shows an IEC 61850 device model. They mirror ConfigNode
 * hierarchies into DefaultMutableTreeNodes, hang datasets, reports and GOOSE entries under parents
 * found by name, search the tree depth-first by path or name, expand and collapse it, prune
 * objects, and export an OfficeTable as semicolon-separated text. Several helpers assume a fixed
 * layout: the system root's first child is the device node, and its logical-node children include
 * LLN0. LLN0 in turn holds report and GOOSE nodes that point to datasets through a "DatSet"
 * attribute. Every search returns the first depth-first match, or null.
 */
package st61850.gui;

import java.awt.Font;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import st.office.gui.OfficeTable;
import st.utils.common.IoUtils;
import st.utils.common.NumberUtils;

import st61850.gui.nodes.AttributeNode;
import st61850.gui.nodes.ConfigNode;
import st61850.gui.nodes.DeviceNode;
import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.DsValueNode;
import st61850.gui.nodes.GoPubNode;
import st61850.gui.nodes.GoSubNode;
import st61850.gui.nodes.Node61850;
import st61850.gui.nodes.ReportNode;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.ModelNodeType;
import st61850.utils.ST61850Utils;

public class Utils61850
{
	/**
	 * One Font instance is shared by every field made in createTextField.
	 */
	private static final Font MONO = new Font("Monospaced", Font.PLAIN, 12);
	  
/**
 * 
 * @param ds
 * @param rootNode
 * @return - null или текст сообщения где используется dataset
 */
  public static String dsIsUsed(DsNode ds, DefaultMutableTreeNode rootNode) {
    // getLLN0Node goes through getDeviceNode, so the first child of rootNode is taken as the
    // device. Only its direct LLN0 child is searched.
    DefaultMutableTreeNode lln0 = getLLN0Node(rootNode);
    if (lln0 != null) {
      // просматриваем все дочерние элементы LLN0: ищем отчеты, GOOSE и т.п.
      AttributeNode attNode;
      DefaultMutableTreeNode c;
      String dsname;
      // Only direct children of LLN0 are checked, and the first report or GOOSE entry whose DatSet
      // matches decides the message. Other user objects are skipped by the continue.
      for(int i=0; i < lln0.getChildCount(); i++) {
        attNode = null;
        c = (DefaultMutableTreeNode) lln0.getChildAt(i);
        Node61850 o = (Node61850) c.getUserObject();
        if (o instanceof ReportNode) {
          attNode = ((ReportNode) o).getAttributeByName("DatSet");
        } else {
          if (o instanceof GoSubNode) {
            attNode = ((GoSubNode) o).getAttributeByName("DatSet");            
          } else {
            if (o instanceof GoPubNode) {
              attNode = ((GoPubNode) o).getAttributeByName("DatSet");            
            } else {
              continue;
            }
          }
        }
        if (attNode != null) {
          dsname = attNode.getValue();
          // The dataset address must equal the DatSet attribute value exactly, with no case
          // folding. External datasets get a stricter message that also forbids removing their
          // variables.
          if (ds.getAddress().equals(dsname)) {
            if(ds.isExternal()) {
              return "<html>Dataset <b><tt>" + ds + "</tt></b> используется в объекте <b><tt>" + o + "</tt></b>. Нельзя удалять dataset или его переменные.";
            } else {
              return "<html>Dataset <b><tt>" + ds + "</tt></b> используется в объекте <b><tt>" + o + "</tt></b>. Удалить dataset нельзя.";
            }
          }
        }
      }
    }
    return null;
  }

/**
 * Поле только для чтения с выравниванием вправо и моноширинным шрифтом
 */
  public static JTextField createTextField() {
      JTextField field = new JTextField(24);
      field.setHorizontalAlignment(SwingConstants.RIGHT);
      field.setEditable(false);
      field.setFont(MONO);
      return field;
  }

  /**
   * Walks from n up through its parents and returns the first user object whose class equals clazz
   * exactly, so subclasses of clazz do not match. It returns null after passing the root, whose
   * parent is null.
   */
  public static Object findSelfOrAncestorOfClass(DefaultMutableTreeNode n, Class<?> clazz) {
      if (n==null) {
          return null;
      }
      Object o = n.getUserObject();
      if (o.getClass().equals(clazz)) {
          return o;
      }
      return findSelfOrAncestorOfClass((DefaultMutableTreeNode)n.getParent(), clazz);
  }

  
  /**
   * для привязанных атрибутов ищет родительский узел
   * 
   * @param n
   * @return
   */
  public static DefaultMutableTreeNode getAttributeParent(DefaultMutableTreeNode n) {
      if (n==null) {
          return null;
      }
      if (n.getUserObject() instanceof ReportNode 
              || n.getUserObject() instanceof GoPubNode 
              || n.getUserObject() instanceof GoSubNode) {
          return n;
      }
      return getAttributeParent((DefaultMutableTreeNode)n.getParent());
  }
  
  /**
   * Reads a zero-terminated byte string from the buffer's current position. The first pass counts
   * bytes up to the zero, then the position is rewound and the bytes are copied. Example: bytes
   * 'A','B',0 give len 2, result "AB", and a final position just past the zero.
   */
  public static String decodeString(ByteBuffer buffer) {
    String result = null;
    int len = 0, pos = buffer.position();
    // The scan is bounded by capacity, not limit. Its get() also consumes the terminator, so an
    // immediate zero returns null with the position already moved one byte on.
    while(buffer.position() < buffer.capacity() && buffer.get() != 0x00) {len++;}
    if (len > 0) {
      byte[] tmp = new byte[len];
      buffer.position(pos);
      for (int i = 0; i < tmp.length; i++)
        tmp[i] = (byte) NumberUtils.ubyte(buffer.get());
      // Decoding uses the platform default charset.
      result = new String(tmp);
      buffer.get(); // ASCIZ
    }
    return result;
  }	
  
  
  /**
   * Строит древовидную структуру на основании конфигурации устройства
   * 
   * @param root
   * @param cnode
   */
  public static void createConfigTree(DefaultMutableTreeNode root, ConfigNode cnode) {
      DefaultMutableTreeNode tn;
      ConfigNode n;
      for(int i=0; i < cnode.getChildrenCount(); i ++) {
          n = cnode.getChildAt(i);
          root.add(tn = new DefaultMutableTreeNode(n));
          if (n.getChildrenCount() > 0) {
              createConfigTree(tn, n);
          }
      }
  }

  /**
   * Определяет коллективную для DataObject Functional Constraint на основе Functional Constraint атрибутов
   * 
   * @param cnode
   */
  public static void adjustFunctionalConstraint(ConfigNode cnode) {
      ConfigNode n;
      for (int i = 0; i < cnode.getChildrenCount(); i++) {
          n = cnode.getChildAt(i);
          if (n.getModelNodeType() == ModelNodeType.DataObjectModelType) {
              // раскручиваем все вверх на полный расчет дочерних атрибутов
              n.setFunctionalConstraint(getCommonFunctionalConstraint(n, FunctionalConstraint.ALL));
              adjustFunctionalConstraint(n);
          } else {
              // проваливаемся в возможные дочерние объекты
              if (n.getChildrenCount() > 0) {
                  adjustFunctionalConstraint(n);
              }
          }
          
      }
  }

  /**
   * построение дерева
   * 
   * @param tree
   * @param node
   * @param level
   */
  public static void expandToLevel(JTree tree, DefaultMutableTreeNode node, int level) {
    // Expands node and then its descendants down to level more generations. Level 0 expands only
    // node; level 1 expands node and its direct children. Recursion stops once level drops to
    // zero.
    tree.expandPath(new TreePath(node.getPath()));
    if (level <= 0) {
      return;
    }
    level--;
    for (int i = 0; i < node.getChildCount(); i++) {
      DefaultMutableTreeNode cn = (DefaultMutableTreeNode)node.getChildAt(i);
      expandToLevel(tree, cn, level);
    }
  }

  
  /**
   * раскрывает узел для конфигурационного дерева
   * 
   * @param tree
   * @param n
   * @param nodePath
   */
  public static DefaultMutableTreeNode expand(JTree tree, DefaultMutableTreeNode n, String nodePath) {
      // n itself is never compared, only its descendants. The search also passes through nodes
      // whose user object is not a Node61850, so paths under plain grouping nodes are found.
      DefaultMutableTreeNode n0 = searchNoneConfigNode(n, nodePath);
      if (n0 != null) {
          tree.expandPath(new TreePath(n0.getPath()));
      }
      return n0;
  }

  /**
   * поиск в конфигурационном дереве (UserObject имеет тип Node61850)
   * 
   * @param parent
   * @param nodePath
   * @return
   */
  private static DefaultMutableTreeNode searchConfigNode(DefaultMutableTreeNode parent, String nodePath) {
    Object uo;
    DefaultMutableTreeNode c;
    for (int i = 0; i < parent.getChildCount(); i++) {
      c = (DefaultMutableTreeNode)parent.getChildAt(i);
      uo = c.getUserObject();
      if (uo instanceof Node61850) {
        Node61850 uo61850 = (Node61850) uo;
        if(uo61850.getPath().equals(nodePath)) {
          return c;
        }
        if (!c.isLeaf()) {
          c = searchConfigNode(c, nodePath);
          if (c != null) {
            return c;
          }
        }
      }
    }
    return null;
  }

  /**
   * поиск в дереве, спускается и в узлы, UserObject которых не имеет тип Node61850
   * 
   * @param parent
   * @param nodePath
   * @return
   */
  private static DefaultMutableTreeNode searchNoneConfigNode(DefaultMutableTreeNode parent, String nodePath) {
    Object uo;
    DefaultMutableTreeNode c;
    for (int i = 0; i < parent.getChildCount(); i++) {
      c = (DefaultMutableTreeNode)parent.getChildAt(i);
      uo = c.getUserObject();
      if (uo instanceof Node61850) {
        Node61850 uo61850 = (Node61850) uo;
        if(uo61850.getPath().equals(nodePath)) {
          System.out.println("searchNoneConfigNode (" + nodePath + ") FOUND at " + uo61850.getPath());
          return c;
        }
      }
      // Unlike searchConfigNode, every non-leaf child is descended into, whatever its user object.
      if (!c.isLeaf()) {
        c = searchNoneConfigNode(c, nodePath);
        if (c != null) {
          return c;
        }
      }
    }
    return null;
  }


  /**
   * сворачивает узел для конфигурационного дерева
   * 
   * @param tree
   * @param n
   */
  public static void collapse(JTree tree, DefaultMutableTreeNode n) {
      DefaultMutableTreeNode cn;
      for (int i = 0; i < n.getChildCount(); i++) {
          cn = (DefaultMutableTreeNode) n.getChildAt(i);
          collapse(tree, cn);
      }
      tree.collapsePath(new TreePath(n.getPath()));
  }

  /**
   * определяет коллективную для DataObject Functional Constraint на основе Functional Constraint атрибутов
   * 
   * @param cnode
   * @param fc
   * @return
   */
  private static FunctionalConstraint getCommonFunctionalConstraint(ConfigNode cnode, FunctionalConstraint fc) {
      ConfigNode n;
      for (int i = 0; i < cnode.getChildrenCount(); i++) {
          n = cnode.getChildAt(i);
          if (n.getModelNodeType() == ModelNodeType.DataAttributeModelType) {
              if (fc == FunctionalConstraint.ALL) {
                  fc = n.getFunctionalConstraint();
              }
              if (fc != n.getFunctionalConstraint()) {
                  return FunctionalConstraint.NONE;
              }
          }
          // проваливаемся в возможные дочерние объекты
          if (n.getChildrenCount() > 0) {
              fc = getCommonFunctionalConstraint(n, fc);
          }
          // fc is still ALL after this child only when no attribute has been met yet, and then the
          // loop stops without looking at later siblings.
          if (fc == FunctionalConstraint.ALL) {
              break;
          }
      }
      return fc;
  }

  /**
   * Adds one tree node per attribute of n under p. A structured attribute gets its values as
   * children, one level deep only.
   */
  public static void attachChildrenToParent(DefaultMutableTreeNode p, Node61850 n) {
      int count = n.getAttributesSize(), i;
      AttributeNode ga;
      DefaultMutableTreeNode dno;
      Vector<AttributeNode> gav;
      for (i = 0; i < count; i++) {
          ga = n.getAttributeAt(i);
          dno=new DefaultMutableTreeNode(ga);
          if (ga.isStructure()) {
              gav = ga.getValues();
              for (int j = 0; j < gav.size(); j++) {
                  dno.add(new DefaultMutableTreeNode(gav.elementAt(j)));
              }
          }
          p.add(dno);
      }
 
  }
  
  /**
   * A null vector does nothing. Each node goes under the first node anywhere below parent whose
   * name equals n.getParentName(), or under parent itself if none matches. Its attributes are then
   * added as in attachChildrenToParent.
   */
  public static void attachNodeToParent(DefaultMutableTreeNode parent, Vector<Node61850> ds) {
      DefaultMutableTreeNode p, dn, dno;
      int count, i, j;
      AttributeNode ga;
      if (ds == null) {
          return;
      }
      Vector<AttributeNode> gav;
      for (Node61850 n : ds) {
    	  p = searchParentConfigTreeNode(parent, n.getParentName());
          if (p == null) {
              p = parent;
          }
          p.add(dn = new DefaultMutableTreeNode(n));
          count = n.getAttributesSize();
          for (i = 0; i < count; i++) {
              ga = n.getAttributeAt(i);
              dno=new DefaultMutableTreeNode(ga);
              if (ga.isStructure()) {
                  gav = ga.getValues();
                  for (j = 0; j < gav.size(); j++) {
                      dno.add(new DefaultMutableTreeNode(gav.elementAt(j)));
                  }
              }
              dn.add(dno);
          }
      }
  }

  /**
   * удаляет из базовой конфигурации все отчеты, GOOSE, статические DataSet
   * 
   */
  public static void removeFromBaseConf(DefaultMutableTreeNode root, DefaultTreeModel tm) {
      boolean removed = false;
      DefaultMutableTreeNode n;
      Object uo;
      // The loop runs backwards so that removing index i does not shift children that are still to
      // be visited.
      for (int i = root.getChildCount() - 1; i >= 0; i--) {
          n = (DefaultMutableTreeNode) root.getChildAt(i);
          uo = n.getUserObject();
          if ( (uo instanceof DsNode)
                  || (uo instanceof ReportNode)
                  || (uo instanceof GoSubNode)
                  || (uo instanceof GoPubNode)
                  ) {
              removed = true;
              n.removeAllChildren();
              root.remove(i);
          } else {
        	  // проваливаемся в дочерние объекты логических узлов
        	  if ( (n.getChildCount() > 0) 
        			  && (uo instanceof ConfigNode) 
        			  && (((ConfigNode)uo).getModelNodeType() == ModelNodeType.LogicalNodeModelType) ) {
        		  removeFromBaseConf(n, tm);
        	  }
          }
      }
      // Each level reloads only its own subtree, and only when something was removed at that
      // level; nested calls reload their own parts.
      if (removed) {
          tm.reload(root);
      }
  }

  /**
   * удаляет из базовой конфигурации все базовые объекты, кроме узла текущего устройства
   * 
   */
  public static void removeFromExternalConf(DefaultMutableTreeNode treeRoot, DefaultMutableTreeNode deviceRoot, DefaultTreeModel tm) {
      DefaultMutableTreeNode n;
      for (int i = treeRoot.getChildCount() - 1; i >= 0; i--) {
          n = (DefaultMutableTreeNode) treeRoot.getChildAt(i);
          if (!n.equals(deviceRoot)) {
              tm.removeNodeFromParent(n);
          }
      }
      tm.reload();
  }

  /**
   * Depth-first search for the first Node61850 whose getName equals name exactly. Nodes with other
   * user objects are neither matched nor descended into.
   */
  public static DefaultMutableTreeNode searchParentConfigTreeNode(DefaultMutableTreeNode parent, String name) {
      Object uo;
      DefaultMutableTreeNode c;
      for (int i = 0; i < parent.getChildCount(); i++) {
          c = (DefaultMutableTreeNode)parent.getChildAt(i);
          uo = c.getUserObject();
          if (uo instanceof Node61850) {
              Node61850 nuo = (Node61850) uo;
              if (nuo.getName().equals(name)) {
                  return c;
              }
              if (!c.isLeaf()) {
                  c = searchParentConfigTreeNode(c, name);
                  if (c != null) {
                      return c;
                  }
              }
          }
      }
      return null;
  }

  /**
   * собирает путь в одну строку, пропускает нулевой элемент
   * 
   * @param path
   * @return
   */
  private static String combinePath(TreeNode[] path) {
      StringBuilder sb = new StringBuilder();
      for (int i = 1; i < path.length; i++) {
          if (i == 1) {
              sb.append(path[i]);
          } else {
              sb.append("/").append(path[i]);
          }
          
      }
      return sb.toString();
  }

  /**
   * поиск переменной
   * 
   * @param parent
   * @param path
   */
  public static DefaultMutableTreeNode lookupTreeNode(DefaultMutableTreeNode parent, String path) {
      DefaultMutableTreeNode c;
      String combined;
      for (int i = 0; i < parent.getChildCount(); i++) {
          c = (DefaultMutableTreeNode)parent.getChildAt(i);
          combined = combinePath(c.getPath());
          if (combined.equals(path)) {
              return c;
          }
          if (!c.isLeaf()) {
              c = lookupTreeNode(c, path);
              if (c != null) {
                  return c;
              }
          }
      }
      return null;
  }

  /**
   * собирает путь в одну строку, пропускает два первых элемента
   * 
   * @param path
   * @return
   */
  private static String combinePath(TreeNode[] path, boolean leadingSlash) {
      StringBuilder sb = new StringBuilder();
      for (int i = 2; i < path.length; i++) {
          if (leadingSlash && i == 2) {
              sb.append("/");
          }
          if (i != 2) {
              sb.append(".").append(path[i]);
          } else {
              sb.append(path[i]);
          }
          
      }
      return sb.toString();
  }

  /**
   * поиск переменной по информации в адресе DataSet (LD/XXX.DataObject<.sub_object.sub_object.DataArtribute>)
   * 
   * @param parent
   * @param path
   * @param leadingSlash - добавлять ли ведущую косую черту к местоположению
   */
  public static DefaultMutableTreeNode lookupPath(DefaultMutableTreeNode parent, String path, boolean leadingSlash) {
      DefaultMutableTreeNode c;
      String combined;
      for (int i = 0; i < parent.getChildCount(); i++) {
          c = (DefaultMutableTreeNode)parent.getChildAt(i);
          combined = combinePath(c.getPath(), leadingSlash);
          if (combined.equals(path)) {
              return c;
          }
          if (!c.isLeaf()) {
              c = lookupPath(c, path, leadingSlash);
              if (c != null) {
                  return c;
              }
          }
      }
      return null;
  }

  /**
   * добавляет к конфигурации устройства все datasets вместе с копиями их переменных
   * 
   */
  public static void attachDatasetsToParent(DefaultMutableTreeNode deviceRootNode, Vector<DsNode> ds) {
      DefaultMutableTreeNode p, dn, dno, origin;
      int varcount, i;
      DsValueNode varNode;
      if (ds == null) {
          return;
      }
      for (DsNode n : ds) {
    	  p = searchParentConfigTreeNode(deviceRootNode, n.getParentName());
          if (p == null) {
              p = deviceRootNode;
          }
          p.add(dn = new DefaultMutableTreeNode(n));
          // добавляем значения переменных
          varcount = n.getVarCount();
          for (i = 0; i < varcount; i++) {
              varNode = n.getVarAt(i);
              origin = searchConfigNode(deviceRootNode, varNode.getPath());
              if (origin != null) {
                  dno = _copyNode(origin, null, varNode.getFunctionalConstraint());
                  if (dno != null) {
                      dn.add(dno);
                  }
              }
          }
      }
  }

  /**
   * добавляет datasets внешних устройств к узлам этих устройств
   * 
   * @param configRootNode
   * @param ds
   */
  public static void attachExtDatasetsToParent(DefaultMutableTreeNode configRootNode, Vector<DsNode> ds) {
      DefaultMutableTreeNode p, dn;
      DsValueNode varNode;
      int varcount, i;
      if (ds == null) {
          return;
      }
      for (DsNode n : ds) {
    	  p = searchParentConfigTreeNode(configRootNode, n.getDeviceName());
          if (p == null) {
              p = new DefaultMutableTreeNode(new DeviceNode(n.getDeviceName(), true));
              configRootNode.add(p);
          }
          p.add(dn = new DefaultMutableTreeNode(n));
          // добавляем значения переменных, для внешнего устройства к логическим узлам не привязываем
          // так как значения данных хранятся в объекте DsNode
          varcount = n.getVarCount();
          for (i = 0; i < varcount; i++) {
              varNode = n.getVarAt(i);
              dn.add(new DefaultMutableTreeNode(varNode));
          }
      }
  }

  /**
   * сохраняет содержимое таблицы в csv-файл
   * 
   * @param table таблица с узлами 61850
   */
  public static void saveTable(OfficeTable table) {
      if (table.getRowCount() == 0) {
          JOptionPane.showMessageDialog(table, "Таблица пуста, сохранять нечего.", "Save", JOptionPane.WARNING_MESSAGE);
          return;
      }
      PrintWriter pr = IoUtils.showSave(table, "Файл данных IEC61850", "csv", ST61850Utils.getIcon("blue-document-excel-csv.png"));
      // A null writer from showSave means nothing is written and no message is shown.
      if (pr != null) {
          StringBuilder sb = new StringBuilder();
          int columns = table.getColumnCount();
          for (int i = 0; i < columns; i++) {
              if (i != 0) sb.append(";");
              sb.append(table.getColumnModel().getColumn(i).getIdentifier());
          }
          sb.append("\n");
          pr.print(sb);
          Node61850 obj;
          for (int r = 0; r < table.getRowCount(); r++) {
              sb.setLength(0);  // очистка
              // Each row is rebuilt from the Node61850 in column 0, not from the other cells, and
              // rows with a null there are skipped.
              obj = (Node61850) table.getValueAt(r, 0);
              if (obj != null) {
                  for (int i = 0; i < columns; i++) {
                      if (i != 0) sb.append(";");
                      // Column indexes 0 to 5 map to path, model type, functional constraint,
                      // attribute type, value and address; any further column is written empty.
                      switch(i) {
                      case 0:
                          sb.append(obj.getPath());
                          break;
                      case 1:
                          sb.append(obj.getModelNodeTypeName());
                          break;
                      case 2:
                          sb.append(obj.getFunctionalConstraintName());
                          break;
                      case 3:
                          sb.append(obj.getDataAttributeTypeName());
                          break;
                      case 4:
                          String v = obj.getValue();
                          // A null value is written as an empty field so the column count stays
                          // the same.
                          sb.append(v == null ? "" : v);
                          break;
                      case 5:
                          sb.append(obj.getAddress());
                          break;
                      default: // такого быть не должно
                          sb.append("");
                          break;
                      }
                  }
                  sb.append("\n");
                  pr.print(sb);
              }
          }
          // The writer is flushed and closed here, so the caller must not reuse it.
          pr.flush();
          pr.close();
          JOptionPane.showMessageDialog(table, "Данные сохранены в файл.", "Save", JOptionPane.WARNING_MESSAGE);
      }
  }

  /**
   * возвращает узел устройства
   * 
   * @param root
   * @param deviceName
   * @return
   */
  public static DefaultMutableTreeNode lookupDeviceNode(DefaultMutableTreeNode root, String deviceName) {
      Object uo;
      DefaultMutableTreeNode c;
      for(int i = 0; i < root.getChildCount(); i++) {
          c = (DefaultMutableTreeNode) root.getChildAt(i);
          uo = c.getUserObject();
          if (uo instanceof DeviceNode) {
              DeviceNode dn = (DeviceNode) uo;
              if (dn.getName().equals(deviceName)) {
                  return c;
              }
          }
      }
      return null;
  }
  
  /**
   * @param rootNode - корневой узел системы
   * @return
   */
  public static DefaultMutableTreeNode getDeviceNode(DefaultMutableTreeNode rootNode) {
    // getFirstChild throws NoSuchElementException when rootNode has no children. Otherwise the
    // first child is returned as the device node.
    TreeNode n = rootNode.getFirstChild();
    if (n != null) {
      return (DefaultMutableTreeNode) n;
    }
    return null;
  }
  
  /**
   * @param rootNode - корневой узел системы
   * @return
   */
  public static DefaultMutableTreeNode getLLN0Node(DefaultMutableTreeNode rootNode) {
    return _lookupNodeByName(getDeviceNode(rootNode), "LLN0");
  }
  
  /**
   * @param deviceNode - корневой узел устройства
   * @return
   */
  private static DefaultMutableTreeNode _lookupNodeByName(DefaultMutableTreeNode deviceNode, String name) {
    for(int i = 0; i < deviceNode.getChildCount(); i ++) {
      DefaultMutableTreeNode c = (DefaultMutableTreeNode) deviceNode.getChildAt(i);
      Object uo = c.getUserObject();
      if (uo instanceof ConfigNode) {
        ConfigNode cn = (ConfigNode) uo;
        if (cn.getModelNodeType() == ModelNodeType.LogicalNodeModelType) {
          if (cn.getName().toUpperCase().equals(name.toUpperCase())) {
            return c;
          }
        }
      }
    }
    return null;
  }

  /**
   * копирует узлы с учетом Functional Constraint и включает в dst
   */
  private static DefaultMutableTreeNode _copyNode(
    DefaultMutableTreeNode src,
    DefaultMutableTreeNode dst,
    FunctionalConstraint fc)
  {
      Node61850 uobj;
      DefaultMutableTreeNode srcChild, dstChild;
      if (src.getChildCount() > 0) {
        for(int i=0; i < src.getChildCount(); i++) {
          srcChild = (DefaultMutableTreeNode) src.getChildAt(i);
          // Every child must hold a Node61850, or the cast fails.
          uobj = (Node61850) srcChild.getUserObject();
          if (uobj.getFunctionalConstraint() == fc || uobj.getModelNodeType() == ModelNodeType.DataObjectModelType) {
            dstChild = new DefaultMutableTreeNode(uobj);
            if (srcChild.getChildCount() > 0) {
              // dstChild is passed in as dst, so this call returns it, possibly with added
              // children, and never null.
              dstChild = _copyNode(srcChild, dstChild, fc);
            }
            if (dstChild != null) {
              // Empty DataObjects are dropped here, while a matching attribute is kept even when
              // it has no children.
              if (dstChild.getChildCount() != 0 || uobj.getModelNodeType() != ModelNodeType.DataObjectModelType)
              {
                if (dst == null) {
                  dst = new DefaultMutableTreeNode(src.getUserObject());
                }
                dst.add(dstChild);
              }
            }
          }
        }
      } else {
        if (dst == null) {
          dst = new DefaultMutableTreeNode(src.getUserObject());
        }
      }
      return dst;
  }
	
}
